/*
 * Keeps a static handle to the running Application, which is set in onCreate and null before that,
 * and lets screens chain work after an ad step.
 */
package com.fennonor.countrymusicsongs;

import android.app.Activity;
import android.app.Application;

/**
 * The app's Application.
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Shows the app-open ad, if one is loaded, then runs next. None is ever loaded here, so next
     * runs at once.
     */
    public void showAdThen(Activity activity, Runnable next) {
        next.run();
    }
}
