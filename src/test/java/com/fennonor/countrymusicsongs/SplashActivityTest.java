/*
 * Robolectric tests of how SplashActivity routes. With nothing stored, it waits 4 s and opens
 * MainActivity or a pushed screen. With a stored session, it first sends check_server and shows a
 * dialog when the app is blocked, unauthorised, failing, outdated or offline. With a stored
 * provider, it sends user_login before opening MainActivity. The server answers from the volatile
 * check and login strings, which a test may change between starts. tearDown resets the "session"
 * preferences' companions: the AppConfig statics, Facebook's current token and Firebase's current
 * user, so tests stay independent.
 */
package com.fennonor.countrymusicsongs;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.PlaylistDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String PKG = "com.fennonor.countrymusicsongs";
    private static final String LOGIN_OK = "{'ONLINE_MP3':[{'success':'1','user_id':'5','name':'Ann','msg':'ok'}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;
    /**
     * The default check answer is success, this package, no update offered, version 1.
     */
    private volatile String check = check("1", PKG, "false", "1");
    private volatile String login = LOGIN_OK;

    /**
     * pkg carries either a package name or a code such as "-1" or "-2". The handler in setUp swaps
     * the single quotes for double quotes, not this method.
     */
    private static String check(String success, String pkg, String update, String version) {
        return "{'ONLINE_MP3':[{'success':'" + success + "','package_name':'" + pkg + "','msg':'Go away',"
                + "'app_update_status':'" + update + "','app_new_version':'" + version + "','app_update_desc':'New songs'}]}";
    }

    @Before
    public void setUp() throws Exception {
        // Requests whose method_name is check_server get check, and every other one, such as
        // user_login, gets login. Both strings are read when the request arrives.
        server = new TestServer(f -> ("check_server".equals(f.get("method_name")) ? check : login).replace('\'', '"'));
        AppConfig.apiUrl = server.url();
    }

    @After
    public void tearDown() {
        server.close();
        AppConfig.apiUrl = "";
        // The splash and the login tests write these statics, so each is put back to its starting
        // value.
        AppConfig.defaultAccount = null;
        AppConfig.isSignedIn = false;
        AppConfig.isPushNotification = false;
        AppConfig.isNotification = false;
        AppConfig.pushCategoryId = "0";
        AppConfig.pushCategoryName = "";
        AppConfig.pushArtistId = "0";
        AppConfig.pushArtistName = "";
        AppConfig.pushAlbumId = "0";
        AppConfig.pushAlbumName = "";
        AppConfig.isAppUpdate = false;
        AppConfig.appNewVersion = "";
        AppConfig.appUpdateDesc = "";
        // Clears the Facebook token and Firebase user that storedLoginSignsInAgainThenOpensMain
        // sets.
        AccessToken.setCurrentAccessToken(null);
        FirebaseAuth.getInstance().signOut();
    }

    private void store(boolean loggedIn, String provider) {
        // Both branches write the provider, access token "tok" and user id "5". commit() writes
        // them at once, before the splash reads them.
        SharedPreferences.Editor editor = app.getSharedPreferences("session", Context.MODE_PRIVATE).edit();
        // Signed out is the flag missing, so that a test can see the app write it.
        (loggedIn ? editor.putBoolean("logged_in", true) : editor.remove("logged_in"))
                .putString("login_provider", provider).putString("access_token", "tok").putString("user_id", "5").commit();
    }

    private static SplashActivity start(Intent intent) {
        // setup() runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The screen the splash opened once it has heard from the server. */
    private static String next(SplashActivity splash) throws Exception {
        // The peek waits without consuming the intent; the get then takes it, so a later call sees
        // the next one.
        TestServer.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** The shown dialog; its title and message are checked against the given strings. */
    private AlertDialog dialog(String title, String message) throws Exception {
        // Dialogs appear only after a server answer or a connectivity check, so this pumps the
        // looper until the latest dialog is showing.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // R.id.alertTitle is the title view of AndroidX's AlertDialog layout.
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static void click(Button button) {
        button.performClick();
        // Idling runs what the click posts, such as a dismiss or a finish, before the test checks.
        shadowOf(getMainLooper()).idle();
    }

    private static Intent afterFourSeconds(Intent intent) {
        SplashActivity splash = start(intent);
        // Moves the looper clock exactly 4000 ms, the delay after which the splash opens its next
        // screen when no session is stored.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        return shadowOf(splash).getNextStartedActivity();
    }

    private void assertPushed(Intent next, int type, String id, String name) {
        assertEquals(SongByCatActivity.class.getName(), next.getComponent().getClassName());
        // The type extra holds the text of the given string resource, for example the
        // R.string.artist text, not its id.
        assertEquals(app.getString(type), next.getStringExtra("type"));
        assertEquals(id, next.getStringExtra("id"));
        assertEquals(name, next.getStringExtra("name"));
    }

    @Test
    public void signedOutOpensMainAfterFourSeconds() {
        // Only created: making it visible runs a 15 ms frame, which would blur the 4 s.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // At 3999 ms nothing has started; one more millisecond opens MainActivity, which pins the
        // delay at exactly 4000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3999));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // No stored session means no server call at all.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void pushOpensThePushedCategoryArtistOrAlbum() {
        // Each case below zeroes the previous id first, so exactly one of category, artist and
        // album is not "0".
        Intent push = new Intent().putExtra("ispushnoti", true);
        AppConfig.pushCategoryId = "12";
        AppConfig.pushCategoryName = "Hits";
        Intent next = afterFourSeconds(push);
        assertPushed(next, R.string.categories, "12", "Hits");
        // The opened screen takes its title from the name extra.
        assertEquals("Hits", Robolectric.buildActivity(SongByCatActivity.class, next).setup().get().getTitle());
        AppConfig.pushCategoryId = "0";
        AppConfig.pushArtistId = "3";
        AppConfig.pushArtistName = "Ann";
        assertPushed(afterFourSeconds(push), R.string.artist, "3", "Ann");
        AppConfig.pushArtistId = "0";
        AppConfig.pushAlbumId = "9";
        AppConfig.pushAlbumName = "Best";
        assertPushed(afterFourSeconds(push), R.string.albums, "9", "Best");
        // Not opened from a push: the ids left from one are ignored.
        assertEquals(MainActivity.class.getName(), afterFourSeconds(new Intent()).getComponent().getClassName());
    }

    @Test
    public void passedServerCheckClearsLibraryAndOpensMain() throws Exception {
        // logged_in set with no provider leads to the check_server request.
        store(true, "");
        PlaylistDatabase database = new PlaylistDatabase(app);
        database.addPlaylist("Mine", true);
        // An update offer of this very version (versionCode 1, versionName "1.0") is no update.
        check = check("1", PKG, "true", "1");
        assertEquals(MainActivity.class.getName(), next(start(new Intent())));
        // The playlist added before start is gone once the check passes.
        assertTrue(database.getPlaylists(true).isEmpty());
        Map<String, String> request = server.requests.poll();
        assertEquals("check_server", request.get("method_name"));
        assertEquals(PKG, request.get("package_name"));
    }

    @Test
    public void blockedOrUnknownAppIsStopped() throws Exception {
        store(true, "");
        // "-2" in package_name gives the blocked dialog, and its positive button finishes the
        // splash without opening any screen.
        check = check("1", "-2", "false", "1");
        SplashActivity splash = start(new Intent());
        click(dialog(app.getString(R.string.app_blocked), "Go away").getButton(BUTTON_POSITIVE));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // "-1" gives the unauthorised dialog, which has no negative button and opens nothing.
        check = check("1", "-1", "false", "1");
        splash = start(new Intent());
        AlertDialog dialog = dialog(app.getString(R.string.error_unauth_access), "Go away");
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void serverErrorRetryChecksAgain() throws Exception {
        store(true, "");
        // success "0" gives the server error dialog. The answer is made good before Retry, so the
        // second request passes and MainActivity opens after two requests.
        check = check("0", PKG, "false", "1");
        SplashActivity splash = start(new Intent());
        AlertDialog dialog = dialog(app.getString(R.string.server_error), app.getString(R.string.err_server));
        check = check("1", PKG, "false", "1");
        click(dialog.getButton(BUTTON_NEGATIVE));
        assertEquals(MainActivity.class.getName(), next(splash));
        assertEquals(2, server.requests.size());
    }

    @Test
    public void newerVersionOffersStorePageOrExit() throws Exception {
        store(true, "");
        // The offered version "2" is above versionCode 1, so the update dialog shows with
        // app_update_desc as its message.
        check = check("1", PKG, "true", "2");
        SplashActivity splash = start(new Intent());
        AlertDialog dialog = dialog(app.getString(R.string.update_title), "New songs");
        click(dialog.getButton(BUTTON_POSITIVE));
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + PKG));
        // Opening the store page leaves the splash and its dialog in place; only the negative
        // button finishes it.
        assertFalse(splash.isFinishing());
        click(dialog.getButton(BUTTON_NEGATIVE));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void offlineShowsNoInternetDialogOrToast() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a disconnected Wi-Fi one, so the connectivity check fails
        // before any request.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        store(true, "");
        start(new Intent());
        AlertDialog dialog = dialog(app.getString(R.string.err_internet_not_conn),
                app.getString(R.string.error_connect_net_tryagain));
        // The negative button is shown here, unlike in the unauthorised dialog.
        assertEquals(View.VISIBLE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());

        // A stored provider without logged_in gets a toast instead of a dialog. After 5 s no
        // screen has opened and no request was sent.
        store(false, "normal");
        SplashActivity splash = start(new Intent());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(app.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void storedLoginSignsInAgainThenOpensMain() throws Exception {
        // Gives Facebook a current token and Firebase a current user, so the google and facebook
        // sessions count as present.
        AccessToken.setCurrentAccessToken(new AccessToken("fb"));
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("g"));
        for (String provider : new String[]{"google", "facebook", "normal"}) {
            // Cleared on each pass, so assertNotNull shows that this start set it.
            AppConfig.defaultAccount = null;
            store(false, provider);
            // The provider is the assertion message, naming the pass that failed.
            assertEquals(provider, MainActivity.class.getName(), next(start(new Intent())));
            Map<String, String> request = server.requests.poll();
            assertEquals("user_login", request.get("method_name"));
            assertEquals(provider, request.get("type"));
            // Worked example: all three passes store access token "tok", but only google and
            // facebook send it as auth_id; normal sends "".
            assertEquals(provider.equals("normal") ? "" : "tok", request.get("auth_id"));
            assertEquals("5", request.get("user_id"));
            assertNotNull(provider, AppConfig.defaultAccount);
        }
        // A refused login still goes on, without an account.
        AppConfig.defaultAccount = null;
        // success '0' with no user_id is the refused answer.
        login = "{'ONLINE_MP3':[{'success':'0','msg':'no'}]}";
        assertEquals(MainActivity.class.getName(), next(start(new Intent())));
        assertNull(AppConfig.defaultAccount);
    }

    @Test
    public void storedLoginWithoutProviderSessionIsDropped() throws Exception {
        // This test sets no Facebook token or Firebase user, so both providers find no session.
        for (String provider : new String[]{"google", "facebook"}) {
            store(false, provider);
            SplashActivity splash = start(new Intent());
            // Read with get rather than next(), because the intent is already there once setup()
            // returns, with no server round trip.
            assertEquals(provider, MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            // The default true would come back if the key were still missing, so false proves the
            // splash wrote it.
            assertFalse(app.getSharedPreferences("session", Context.MODE_PRIVATE).getBoolean("logged_in", true));
        }
        assertTrue(server.requests.isEmpty());
    }
}
