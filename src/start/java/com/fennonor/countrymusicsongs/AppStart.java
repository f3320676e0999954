/*
 * Drives the real app inside Robolectric. It first seeds the session preferences and the AppConfig
 * statics for the chosen mode, then launches SplashActivity. After that it follows up to four
 * activity starts, settling the main looper before each screen and then printing that screen's
 * texts, lists, dialog and toast. The instance fields carry the parsed API data for lookups, the
 * mode for file names, and the last dialog and toast count already printed, so each dialog and
 * toast is reported only once.
 */
package com.fennonor.countrymusicsongs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.fennonor.utils.AppConfig;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README: ./start.sh): runs the app against the API server at -Dapi.url, in the
 * state -Dstart.mode names, and prints each screen it reaches; with native graphics it also saves
 * a picture of each. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    /**
     * The parsed api.data file; find and the push modes read their entries from it.
     */
    private JSONObject data;
    private String mode;
    /**
     * The last dialog printed, so a dialog that is still showing on a later screen is neither
     * printed nor drawn again.
     */
    private Dialog shownDialog;
    /**
     * The number of toasts printed so far; settled and show compare the shadow's count with it to
     * spot a new toast.
     */
    private int shownToasts;

    @Test
    public void start() throws Exception {
        mode = System.getProperty("start.mode", "signed-out");
        AppConfig.apiUrl = System.getProperty("api.url", "");
        // A missing or malformed data file throws here, before any state is seeded or any activity
        // is launched.
        data = new JSONObject(Files.readString(Path.of(System.getProperty("api.data", "stubs/server/api_data.json"))));
        Robolectric.setupContentProvider(PicassoProvider.class);

        Context context = RuntimeEnvironment.getApplication();
        // One editor collects the values for every mode, and the single commit below writes them
        // all before the splash is built.
        SharedPreferences.Editor session = context.getSharedPreferences("session", Context.MODE_PRIVATE).edit();
        switch (mode) {
            case "signed-out":
                break;
            case "signed-in":
                // The signed-in mode sets only the flag and stores no user id or token.
                session.putBoolean("logged_in", true);
                break;
            case "facebook":
            case "google":
            case "normal":
                // A login stored by an earlier run, and the session the provider's SDK kept.
                JSONObject user = find("users", "provider", mode);
                // find throws IllegalStateException when no user in the data file has this
                // provider, so these modes need a matching entry.
                session.putString("login_provider", mode)
                        .putString("user_id", user.getString("user_id"))
                        .putString("access_token", user.getString("auth_id"));
                // Only facebook and google also get an SDK session; normal relies on the stored
                // preferences alone.
                if (mode.equals("facebook")) {
                    AccessToken.setCurrentAccessToken(new AccessToken(user.getString("auth_id")));
                } else if (mode.equals("google")) {
                    FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(user.getString("auth_id")));
                }
                break;
            // push-*: what the push receiver leaves in AppConfig; the intent's flag is set below
            case "push-category":
                // Each push mode takes the first entry of its list, so an empty list makes
                // getJSONObject(0) throw.
                JSONObject category = data.getJSONArray("categories").getJSONObject(0);
                AppConfig.pushCategoryId = category.getString("cid");
                AppConfig.pushCategoryName = category.getString("category_name");
                break;
            case "push-artist":
                JSONObject artist = data.getJSONArray("artists").getJSONObject(0);
                AppConfig.pushArtistId = artist.getString("id");
                AppConfig.pushArtistName = artist.getString("artist_name");
                break;
            case "push-album":
                JSONObject album = data.getJSONArray("albums").getJSONObject(0);
                AppConfig.pushAlbumId = album.getString("aid");
                AppConfig.pushAlbumName = album.getString("album_name");
                break;
            default:
                // An unknown mode fails before the commit, so no session values are written for
                // it.
                throw new IllegalArgumentException("unknown start mode: " + mode);
        }
        // commit writes synchronously, unlike apply, so the values are stored before
        // SplashActivity reads them.
        session.commit();
        Intent launch = new Intent(context, SplashActivity.class);
        // Only push modes carry the flag; the other modes start the splash with a plain intent.
        if (mode.startsWith("push-")) {
            launch.putExtra("ispushnoti", true);
        }

        // Pictures are taken only under native graphics; in other modes the screens are still
        // printed but not drawn.
        boolean pictures = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
        System.out.println("start mode " + mode + ", API " + AppConfig.apiUrl
                + (pictures ? "" : " (no pictures: native graphics is off)"));
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // At most four screens are shown, and the loop stops early once an activity starts
        // nothing; a splash that opens MainActivity, which starts nothing more, gives two screens.
        for (int screen = 1; activity != null && screen <= 4; screen++) {
            settle(activity);
            show(activity, screen, pictures);
            // getNextStartedActivity removes the intent it returns, so each start is followed only
            // once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("signed in: " + AppConfig.isSignedIn);
    }

    /**
     * Returns the first entry in the list whose key equals value. optString gives "" for a missing
     * key, so such entries never match a non-empty value.
     */
    private JSONObject find(String list, String key, String value) throws Exception {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) return items.getJSONObject(i);
        }
        throw new IllegalStateException("the data file has no " + list + " entry with " + key + " " + value);
    }

    /**
     * Runs the main looper and its clock while AsyncTasks work on their own threads: until the
     * splash moves on or stops at a dialog or toast, or the home screen has loaded (20 s at most).
     */
    private void settle(Activity activity) throws InterruptedException {
        // This is a wall-clock deadline, separate from the looper's simulated clock.
        long end = System.currentTimeMillis() + 20000;
        // The first five rounds always run, even when the screen is already settled, so work that
        // was posted gets a chance to run; after that the loop ends once the screen is settled or
        // the deadline passes. Each round advances the looper by 100 ms, so the minimum is 500 ms
        // of simulated time.
        for (int round = 0; round < 5 || !settled(activity) && System.currentTimeMillis() < end; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives AsyncTask threads wall time to finish, since idling the looper
            // does not advance them.
            Thread.sleep(10);
        }
    }

    private boolean settled(Activity activity) {
        if (activity instanceof MainActivity) {
            // The home screen counts as settled once its song list has an adapter or its status
            // text is visible.
            return ((RecyclerView) activity.findViewById(R.id.rv_home_songs)).getAdapter() != null
                    || activity.findViewById(R.id.tv_home_status).getVisibility() == View.VISIBLE;
        }
        // Any activity other than the splash or main screen is settled at once. The splash is
        // settled when it is finishing, when a latest dialog exists, or when the toast count has
        // risen past those already printed.
        return !(activity instanceof SplashActivity) || activity.isFinishing()
                || ShadowDialog.getLatestDialog() != null || ShadowToast.shownToastCount() > shownToasts;
    }

    private void show(Activity activity, int screen, boolean pictures) {
        View decor = activity.getWindow().getDecorView();
        // Exactly 1080x1920 pixels matches the 360x640 dp qualifier at xxhdpi, which is 3x: 360*3
        // = 1080 and 640*3 = 1920.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName()
                + ", title \"" + activity.getTitle() + "\"");
        List<String> texts = new ArrayList<>();
        List<RecyclerView> lists = new ArrayList<>();
        // Top-level texts are gathered here; RecyclerViews are collected separately so that their
        // rows print under their own list.
        walk(decor, texts, lists);
        System.out.println("  texts: " + String.join(" | ", texts));
        for (RecyclerView list : lists) {
            // Every printed list needs a resource id, because getResourceEntryName throws for a
            // view without one.
            System.out.println("  list " + activity.getResources().getResourceEntryName(list.getId()) + ", "
                    + (list.getAdapter() == null ? "no adapter" : list.getAdapter().getItemCount() + " items") + ":");
            // Only the rows the list has laid out as children are printed, so the printed rows can
            // be fewer than the adapter's item count.
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                walk(list.getChildAt(i), row, new ArrayList<>());
                System.out.println("    - " + String.join(" | ", row));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is printed once, when it is new and still showing; a dismissed dialog or one
        // already printed is skipped.
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            List<String> dialogTexts = new ArrayList<>();  // title, message, buttons
            walk(dialog.getWindow().getDecorView(), dialogTexts, new ArrayList<>());
            System.out.println("  dialog: " + String.join(" | ", dialogTexts));
        } else {
            // Clearing the dialog means the picture draws no overlay for an old or hidden dialog.
            dialog = null;
        }
        // Only the latest toast's text is printed, so if two toasts arrived between screens, just
        // the last one appears.
        if (ShadowToast.shownToastCount() > shownToasts) {
            shownToasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (pictures) {
            picture(activity, decor, dialog, screen);
        }
    }

    /** Saves the screen, with its dialog on top, as a PNG in the build folder's screens/. */
    private void picture(Activity activity, View decor, Dialog dialog, int screen) {
        try {
            // The bitmap takes its size from the decor's layout in show, which is 1080x1920.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            if (dialog != null) {
                View dialogDecor = dialog.getWindow().getDecorView();  // laid out in its own window
                // The alpha of 0x80 (128 of 255) darkens the screen by about half behind the
                // dialog.
                canvas.drawARGB(0x80, 0, 0, 0);
                // This centres the dialog vertically only: a dialog 600 px tall is moved down
                // (1920 - 600) / 2 = 660 px, and it is drawn at its own horizontal position.
                canvas.translate(0, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
                dialogDecor.draw(canvas);
            }
            File folder = new File(System.getProperty("target.dir", "target"), "screens");
            folder.mkdirs();
            // For example, mode push-album, screen 2 on MainActivity gives
            // push-album-2-MainActivity.png.
            File file = new File(folder, mode + "-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }

    /** Collects the visible texts under view in order; RecyclerViews go to lists, not entered. */
    private static void walk(View view, List<String> texts, List<RecyclerView> lists) {
        // A view that is invisible or gone skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // This check comes before the ViewGroup branch, because a RecyclerView is also a ViewGroup
        // and would otherwise be entered.
        if (view instanceof RecyclerView) {
            lists.add((RecyclerView) view);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), texts, lists);
            }
        }
    }
}
