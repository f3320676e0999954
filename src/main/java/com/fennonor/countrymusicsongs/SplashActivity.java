/*
 * Splash screen that picks the startup path and then leaves for the next activity. onCreate copies
 * the notification flags from the launch intent into static AppConfig fields. Then, based on the
 * stored session, it runs a server check, a provider login, or a plain 4-second wait. Each path
 * ends in openNextScreen, which reads those AppConfig push fields to choose a pushed category,
 * artist or album screen, or shows an ad and then goes to MainActivity. The server check stops at
 * a dialog instead when the package is rejected, an update is required, the server fails or the
 * device is offline.
 */
package com.fennonor.countrymusicsongs;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.async.LoginTask;
import app.async.ServerCheckTask;

import com.fennonor.utils.AppConfig;
import com.fennonor.utils.PlaylistDatabase;
import com.fennonor.utils.ApiClient;
import com.fennonor.utils.SessionManager;
import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;

import model.UserInfo;

import interfaces.LoginCallback;
import interfaces.ServerCheckCallback;

public class SplashActivity extends AppCompatActivity {

    /**
     * session, api and database are assigned in onCreate before any task starts, and the task
     * callbacks below read them later.
     */
    SessionManager session;
    ApiClient api;
    Application application;
    PlaylistDatabase database;

    /**
     * The dialog cannot be cancelled, so the user must press a button. A "Try again" button
     * appears only when the title equals one of two string resources. For example, the offline
     * title gets Try again and Exit, while error_unauth_access gets only Exit.
     */
    private void showErrorDialog(String title, String msg) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.ThemeDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        if(title.equals(getString(R.string.err_internet_not_conn)) || title.equals(getString(R.string.server_error))) {
            builder.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Retrying reruns the whole server check, which may open this dialog again.
                    checkServerStatus();
                }
            });
        }
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.show();
    }

    private void navigateToMain() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
        // finish() keeps Back from returning to the splash.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Sends a "user_login" request built from the provider, its token and the session's user and
     * device ids. It does this only when api reports the device online.
     */
    private void loginWithProvider(final String provider_str, final String token_str){
        if (api.isOnline()) {
            new LoginTask(new LoginCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String result, String status, String message, String userId, String name) {
                    // A default account is stored only when both fields are "1". It is built from
                    // the returned user id and name, the session user id, the token and the
                    // provider.
                    if (result.equals("1") && status.equals("1")) {
                        AppConfig.defaultAccount = new UserInfo(userId, name, session.getUserId(), "", token_str, provider_str);
                        AppConfig.isSignedIn = true;
                    }

                    // This runs whether or not the login succeeded. Only when both result and
                    // status are "1" is a default account set first.
                    openNextScreen();
                }
            }, api.createRequest("user_login", 0, token_str, "", "", provider_str, "",
                    "", "", "", "", session.getUserId(), session.getDeviceId(), "", "", "", "", null)).execute();
        } else {
            Toast.makeText(SplashActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    // Opened from a push notification: go to the pushed category, artist or album; otherwise to the main screen
    private void openNextScreen(){
        Intent i;

        // The branches are tried in order and all require isPushNotification, so the first id that is
        // not "0" decides the target. Category, artist and album each read a different pair of
        // AppConfig fields for id and name.
        if(AppConfig.isPushNotification && !AppConfig.pushCategoryId.equals("0")) {
            // All three push branches send the same four extras. Only "type", taken from a string
            // resource, tells SongByCatActivity whether "id" names a category, artist or album.
            i = new Intent(SplashActivity.this, SongByCatActivity.class);
            i.putExtra("isPush", true);
            i.putExtra("type", getString(R.string.categories));
            i.putExtra("id", AppConfig.pushCategoryId);
            i.putExtra("name", AppConfig.pushCategoryName);
        } else if (AppConfig.isPushNotification && !AppConfig.pushArtistId.equals("0")) {
            i = new Intent(SplashActivity.this, SongByCatActivity.class);
            i.putExtra("isPush", true);
            i.putExtra("type", getString(R.string.artist));
            i.putExtra("id", AppConfig.pushArtistId);
            i.putExtra("name", AppConfig.pushArtistName);
        } else if (AppConfig.isPushNotification && !AppConfig.pushAlbumId.equals("0")) {
            i = new Intent(SplashActivity.this, SongByCatActivity.class);
            i.putExtra("isPush", true);
            i.putExtra("type", getString(R.string.albums));
            i.putExtra("id", AppConfig.pushAlbumId);
            i.putExtra("name", AppConfig.pushAlbumName);
        } else {
            // Here the ad runs first and navigateToMain is the continuation. The return skips the
            // startActivity below because no intent was built, and navigateToMain finishes this
            // activity itself.
            MyApplication.instance.showAdThen(this, this::navigateToMain);
            return;
        }
        // Finishing after the start takes the splash off the back stack.
        startActivity(i);
        finish();
    }

    void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // Only the fullscreen flag is set, which hides the status bar while the splash shows.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Called from onCreate for logged-in sessions and from the dialog's retry button.
     */
    public void checkServerStatus() {
        if (api.isOnline()) {
            new ServerCheckTask(this, new ServerCheckCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String success, String resPackage, String msg) {
                    try {
                        if(success.equals("1")){
                            // A package value of "-2" shows the blocked message and "-1" shows an
                            // error dialog with only Exit. Any other value counts as accepted.
                            if (resPackage.equals("-1") || resPackage.equals("-2")) {
                                if (resPackage.equals("-2")) {
                                    api.showBlockedMessage(msg);
                                } else {
                                    showErrorDialog(getString(R.string.error_unauth_access), msg);
                                }
                            } else {
                                String versionName = "";
                                try {
                                    // The version code, not the version name, is compared as a
                                    // string. For example, code 12 becomes "12". If an update is
                                    // flagged and appNewVersion is "13", the update prompt shows
                                    // and the app does not move on.
                                    versionName = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                if (AppConfig.isAppUpdate && !AppConfig.appNewVersion.equals(versionName)) {
                                    api.promptUpdate(AppConfig.appUpdateDesc);
                                } else {
                                    // On this path only, the server-checked flag is set to false
                                    // and the playlist database is emptied before moving on.
                                    session.setServerChecked(false);
                                    database.clearAll();
                                    openNextScreen();
                                }
                            }
                        } else {
                            // This title matches a retry title, so the user can try the check
                            // again.
                            showErrorDialog(getString(R.string.server_error), getString(R.string.err_server));
                        }
                    } catch (Exception e) {
                        // Any exception in the callback, such as a NullPointerException from a
                        // null success or resPackage, skips all dialogs and opens the next screen.
                        openNextScreen();
                    }
                }
            }).execute();
        } else {
            showErrorDialog(getString(R.string.err_internet_not_conn), getString(R.string.error_connect_net_tryagain));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        application = getApplication();
        hideSystemUi();

        api = new ApiClient(this);
        session = new SessionManager(this);
        database = new PlaylistDatabase(this);

        try {
            // getExtras() is null when the intent has no extras. The call on the null bundle then
            // throws, and the catch stores false.
            Bundle bundle = getIntent().getExtras();
            AppConfig.isPushNotification = bundle.getBoolean("ispushnoti", false);
        } catch (Exception e) {
            AppConfig.isPushNotification = false;
        }
        try {
            Bundle bundle = getIntent().getExtras();
            AppConfig.isNotification = bundle.getBoolean("isnoti", false);
        } catch (Exception e) {
            AppConfig.isNotification = false;
        }

        // A logged-in session goes through the server check; otherwise the stored social-login
        // state decides the path.
        if(session.isLoggedIn()) {
            checkServerStatus();
        } else {
            if(!session.hasSocialLogin()) {
                // Handler() binds to the current thread's looper, so openNextScreen runs on the UI
                // thread after 4000 ms. No other path here waits a fixed time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openNextScreen();
                    }
                }, 4000);
            } else {
                if(session.getLoginProvider().equals("facebook")) {
                    // If the Facebook SDK has no current token, the session's logged-in flag is
                    // cleared and the next screen opens without a login request.
                    if(AccessToken.getCurrentAccessToken() != null) {
                        loginWithProvider("facebook", session.getAccessToken());
                    } else {
                        session.setLoggedIn(false);
                        openNextScreen();
                    }
                } else if(session.getLoginProvider().equals("google")) {
                    // Google sign-in is checked the same way, through FirebaseAuth's current user.
                    if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                        loginWithProvider("google", session.getAccessToken());
                    } else {
                        session.setLoggedIn(false);
                        openNextScreen();
                    }
                } else {
                    // Any other stored provider value is sent as "normal" with an empty token.
                    loginWithProvider("normal", "");
                }
            }
        }
    }
}
