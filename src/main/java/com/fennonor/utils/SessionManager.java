/*
 * Reads and writes the session flags in the private "session" preferences file, where unset values
 * read as "" or false. Writes use apply, which updates memory at once and saves to disk in the
 * background. The device id comes from the system's ANDROID_ID, not from the preferences.
 */
package com.fennonor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The signed-in user's session, kept in SharedPreferences.
 */
public class SessionManager {

    static final String PREFS = "session";
    static final String KEY_USER_ID = "user_id";
    static final String KEY_LOGGED_IN = "logged_in";
    /** The sign-in provider: "facebook", "google" or "normal"; none when signed out. */
    static final String KEY_PROVIDER = "login_provider";
    static final String KEY_ACCESS_TOKEN = "access_token";
    static final String KEY_SERVER_CHECKED = "server_checked";

    private final Context context;
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * An empty string means no user id is stored; MainActivity sends it as it is.
     */
    public String getUserId() {
        return prefs.getString(KEY_USER_ID, "");
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public boolean hasSocialLogin() {
        // True for any stored provider, "normal" included; only an unset or empty value gives
        // false.
        return !getLoginProvider().isEmpty();
    }

    public String getLoginProvider() {
        return prefs.getString(KEY_PROVIDER, "");
    }

    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, "");
    }

    public void setServerChecked(boolean checked) {
        prefs.edit().putBoolean(KEY_SERVER_CHECKED, checked).apply();
    }
}
