/*
 * Tests OfflineSongAdapter through the shared helpers. Rows are built from song fixtures and a
 * source string ("Songs", "downloads" or "Playlist"), which changes the menu that each row offers.
 * Menu actions are checked by their effects: the intents started, the toasts shown, the system
 * settings written, the AppConfig queue and the playlist database rows. tearDown resets AppConfig
 * because the adapter changes its statics.
 */
package app.adapters;

import static app.adapters.AdaptersTest.*;
import static app.adapters.SongAdaptersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;
import com.fennonor.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import model.Song;

@RunWith(RobolectricTestRunner.class)
public class OfflineSongAdapterTest {

    private AppCompatActivity activity;
    private final Clicks clicks = new Clicks();
    private final Song alpha = song("1", "Alpha");
    private final Song gamma = song("3", "Gamma");

    @Before
    public void setUp() {
        activity = activity();
    }

    @After
    public void tearDown() {
        resetAppConfig();
    }

    @Test
    public void filteredRowClickReportsIndexInWholeList() throws Exception {
        OfflineSongAdapter adapter = new OfflineSongAdapter(activity, list(alpha, song("2", "Beta"), gamma), clicks, "downloads");
        RecyclerView rows = show(activity, adapter);
        // "GAM" matches only Gamma, regardless of case.
        filter(adapter.getFilter(), "GAM");
        assertEquals(1, adapter.getItemCount());
        View row = row(rows, 0);
        assertEquals("Gamma", text(row, R.id.tv_off_songlist_name));
        assertEquals("Artist 3", text(row, R.id.tv_off_songlist_art));
        row.performClick();
        // The click reports 2, gamma's index in the whole list, not 0, its index in the filtered
        // one.
        assertEquals(2, clicks.position);
        // Clicking a row switches AppConfig into offline mode.
        assertTrue(AppConfig.isOfflineMode);
    }

    @Test
    public void menuSharesAudioFile() {
        assertTrue(menu(offlineRow("Songs"), R.id.iv_off_songlist_option, R.id.popup_off_share));
        // The share goes through a chooser, so the share intent itself is carried as the started
        // intent's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        // The stream is gamma's path parsed as a Uri.
        assertEquals(Uri.parse(gamma.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsAsksForWriteSettingsThenSetsTones() throws Exception {
        // The song's path points to a real temporary file here, not to the fixture's http url.
        File audio = File.createTempFile("gamma", ".mp3");
        Song tone = new Song("3", "1", "Country", "Artist 3", audio.getPath(), "content://art/3", null, "Gamma",
                "3:03", "10", "4.5", "1500", "2000000", "", false);
        View row = row(show(activity, new OfflineSongAdapter(activity, list(tone), clicks, "Songs")), 0);
        assertTrue(menu(row, R.id.iv_off_songlist_option, R.id.popup_off_setas));
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // With the write-settings operation denied, choosing ringtone opens the
        // manage-write-settings screen and shows no toast.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        sheet.findViewById(R.id.ll_set_ring).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        int[] options = {R.id.ll_set_ring, R.id.ll_set_noti, R.id.ll_set_alarm};
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        String[] toasts = {"Ringtone set", "Notification sound set", "Alarm sound set"};
        // Once the operation is allowed, each option writes its own system setting and shows its
        // own toast.
        for (int i = 0; i < 3; i++) {
            sheet.findViewById(options[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertNotNull(Settings.System.getString(activity.getContentResolver(), settings[i]));
        }
        // No settings screen is opened once the permission is allowed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        audio.delete();
    }

    @Test
    public void menuQueuesOnlyOnlineListsLeaveIt() {
        // After the reset AppConfig.isOnlineQueue is true, so the add-to-queue item is hidden.
        assertFalse(menu(offlineRow("Songs"), R.id.iv_off_songlist_option, R.id.popup_off_add_queue));
        AppConfig.isOnlineQueue = false;
        // With an offline queue the item is shown and appends gamma to AppConfig.songList.
        assertTrue(menu(offlineRow("Songs"), R.id.iv_off_songlist_option, R.id.popup_off_add_queue));
        assertEquals(Arrays.asList(gamma), AppConfig.songList);
        // A list from downloads hides the item even while the queue is offline.
        assertFalse(menu(offlineRow("downloads"), R.id.iv_off_songlist_option, R.id.popup_off_add_queue));
    }

    @Test
    public void menuAddsToAndRemovesFromPlaylist() throws Exception {
        assertTrue(menu(offlineRow("Songs"), R.id.iv_off_songlist_option, R.id.popup_off_add_song));
        pickNewPlaylist("Road");
        // online = 0 marks the song's playlist row as coming from a device song.
        assertEquals("3", query(activity, "SELECT song_id FROM playlist_songs JOIN playlists ON id = playlist_id"
                + " WHERE online = 0"));

        OfflineSongAdapter adapter = new OfflineSongAdapter(activity, list(gamma), clicks, "Playlist");
        // With the Playlist source the same menu item removes the song instead of adding it.
        assertTrue(menu(row(show(activity, adapter), 0), R.id.iv_off_songlist_option, R.id.popup_off_add_song));
        assertNull(query(activity, "SELECT song_id FROM playlist_songs"));
        assertEquals(0, adapter.getItemCount());
        assertEquals("Removed from playlist", ShadowToast.getTextOfLatestToast());
        // Removing the only row reports the list as empty.
        assertTrue(clicks.empty);

        // removed while filtered, the song stays gone once the filter is cleared
        adapter = new OfflineSongAdapter(activity, list(alpha, gamma), clicks, "Playlist");
        RecyclerView rows = show(activity, adapter);
        filter(adapter.getFilter(), "GAM");
        assertTrue(menu(row(rows, 0), R.id.iv_off_songlist_option, R.id.popup_off_add_song));
        filter(adapter.getFilter(), "");
        // After clearing the filter only alpha is left, so the count is 1.
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void menuSearchesYoutubeWhenInstalled() {
        // The YouTube item is hidden until YouTube is installed.
        assertFalse(menu(offlineRow("Songs"), R.id.iv_off_songlist_option, R.id.popup_off_youtube));
        installYoutube(activity);
        assertTrue(menu(offlineRow("Songs"), R.id.iv_off_songlist_option, R.id.popup_off_youtube));
        assertYoutubeSearch(shadowOf(activity).getNextStartedActivity(), "Gamma");
    }

    /**
     * The second row, gamma's, of a list from the source.
     */
    private View offlineRow(String source) {
        return row(show(activity, new OfflineSongAdapter(activity, list(alpha, gamma), clicks, source)), 1);
    }
}
