/*
 * Checks the song list adapter (RecentSongAdapter) and the home screen cards (RecentSongsAdapter):
 * the text each row shows, the playing-song marker, and every popup menu action. Tests change
 * static AppConfig state (the play queue and the download switch) and may start a PlayerService.
 * tearDown destroys the service and resets the config so the next test starts clean. Menu actions
 * are checked through their effects: DownloadManager requests seen through its shadow, rows in the
 * app's database read with query, toasts, and started intents.
 */
package app.adapters;

import static android.os.Looper.getMainLooper;
import static app.adapters.AdaptersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.PlayerService;
import com.fennonor.countrymusicsongs.R;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.PlaylistDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

import model.Song;

/**
 * RecentSongAdapter (the song lists) and RecentSongsAdapter (the home screen's songs).
 */
@RunWith(RobolectricTestRunner.class)
public class SongAdaptersTest {

    private AppCompatActivity activity;
    private final Clicks clicks = new Clicks();
    /**
     * The tests rely on values from the shared song helper: Beta's id is 2, its path ends in
     * /Beta.mp3, and its category reads "Country".
     */
    private final Song alpha = song("1", "Alpha");
    private final Song beta = song("2", "Beta");
    /**
     * Stays null unless a test starts the player, which is why tearDown checks for null before
     * destroying.
     */
    private ServiceController<PlayerService> player;

    @Before
    public void setUp() {
        activity = activity();
    }

    @After
    public void tearDown() {
        // Destroying the service stops it from outliving the test and holding on to the shared
        // queue.
        if (player != null) player.destroy();
        resetAppConfig();
    }

    @Test
    public void songRowsShowCountsRatingAndPlayingSong() {
        // Gamma has its own counts to cover edge cases: 950 views stay unabbreviated, 999960
        // downloads round up to "1M", and its non-empty artist "Gamma Band" shows in place of the
        // category.
        Song gamma = new Song("3", "1", "", "Gamma Band", "http://music.test/3.mp3", null, null, "Gamma", "2:00",
                "5", "3.5", "950", "999960", "", false);
        AppConfig.songList.add(beta);
        // Robolectric's media player shadow needs media info for a data source before it can
        // prepare it; here Beta's path gets a 60 000 ms track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beta.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // With Beta queued, starting the service and idling the looper makes Beta the current
        // song. Its row then shows the equalizer and hides its image.
        player = Robolectric.buildService(PlayerService.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = show(activity, songs(new ArrayList<>(Arrays.asList(alpha, beta, gamma)), ""));

        View row = row(list, 0);
        assertEquals("Alpha", text(row, R.id.tv_songlist_name));
        // Alpha's counts from the song helper come out abbreviated as "1.5K" views and "2M"
        // downloads.
        assertEquals("1.5K", text(row, R.id.tv_songlist_views));
        assertEquals("2M", text(row, R.id.tv_songlist_downloads));
        assertEquals("4.5", text(row, R.id.tv_songlist_avg_rate));
        // The rating text and the rating bar must both show the same 4.5 average.
        assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.rb_songlist)).getRating(), 0);
        assertEquals("Country", text(row, R.id.tv_songlist_cat));
        // Alpha is not the playing song, so its equalizer stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.equalizer_view).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.equalizer_view).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_songlist).getVisibility());
        assertEquals("950", text(row(list, 2), R.id.tv_songlist_views));
        assertEquals("1M", text(row(list, 2), R.id.tv_songlist_downloads));
        assertEquals("Gamma Band", text(row(list, 2), R.id.tv_songlist_cat));
        // Clicking the third row's container must report position 2.
        row(list, 2).findViewById(R.id.ll_songlist).performClick();
        assertEquals(2, clicks.position);
    }

    @Test
    public void songMenuDownloadsOnlyWhenOffered() {
        // A download from the menu must make exactly one DownloadManager request for Beta's path.
        // It must also store a downloads row with song id 2 whose path ends in /Beta.mp3.
        assertTrue(menu(row(show(activity, songs(list(beta), "")), 0), R.id.iv_songlist_option, R.id.popup_download));
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(beta.getPath(), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("2", query(activity, "SELECT song_id FROM downloads WHERE path LIKE '%/Beta.mp3'"));

        // With downloads switched off, a newly bound row hides the download count and offers no
        // download option, so menu returns false. tearDown restores the switch.
        AppConfig.isDownloadEnabled = false;
        View row = row(show(activity, songs(list(beta), "")), 0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_songlist_downloads).getVisibility());
        assertFalse(menu(row, R.id.iv_songlist_option, R.id.popup_download));
    }

    @Test
    public void songMenuAddsToPlaylist() {
        // Adds Beta (row 1) to a new playlist named Road. The query then expects Beta's id linked
        // to Road with online set to 1.
        assertTrue(menu(row(show(activity, songs(list(alpha, beta), "")), 1), R.id.iv_songlist_option, R.id.popup_add_song));
        pickNewPlaylist("Road");
        assertEquals("2", query(activity, "SELECT song_id FROM playlist_songs JOIN playlists ON id = playlist_id"
                + " WHERE name = 'Road' AND online = 1"));
    }

    @Test
    public void playlistSongMenuRemovesSong() throws Exception {
        PlaylistDatabase database = new PlaylistDatabase(activity);
        // With the "playlist" source type, the same add-song menu id removes the song from the
        // playlist. The empty query result and the toast below confirm this.
        database.addSongToPlaylist(database.addPlaylist("Road", true), beta);
        RecentSongAdapter adapter = songs(list(beta), "playlist");
        assertTrue(menu(row(show(activity, adapter), 0), R.id.iv_songlist_option, R.id.popup_add_song));
        assertNull(query(activity, "SELECT song_id FROM playlist_songs"));
        assertEquals(1, adapter.getItemCount());
        assertEquals("Removed from playlist", ShadowToast.getTextOfLatestToast());
        assertTrue(clicks.empty);

        // removed while filtered, the song stays gone once the filter is cleared
        adapter = songs(list(alpha, beta), "playlist");
        RecyclerView rows = show(activity, adapter);
        // "BET" matches only Beta, so Beta is row 0 of the filtered list when its remove option is
        // picked.
        filter(adapter.getFilter(), "BET");
        assertTrue(menu(row(rows, 0), R.id.iv_songlist_option, R.id.popup_add_song));
        filter(adapter.getFilter(), "");
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void songMenuQueuesAndShares() {
        View row = row(show(activity, songs(list(alpha, beta), "")), 1);
        // Queuing Beta leaves the shared queue holding just Beta and shows a toast.
        assertTrue(menu(row, R.id.iv_songlist_option, R.id.popup_add_queue));
        assertEquals(Arrays.asList(beta), AppConfig.songList);
        assertEquals("Added to queue", ShadowToast.getTextOfLatestToast());

        // Sharing wraps a send intent in a chooser. Its text is the title, a newline, then the
        // song path.
        assertTrue(menu(row, R.id.iv_songlist_option, R.id.popup_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Beta\n" + beta.getPath(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void songMenuSearchesYoutubeWhenInstalled() {
        View row = row(show(activity, songs(list(beta), "")), 0);
        // Without the YouTube package the option is not offered. After the package is installed,
        // picking it must start a YouTube search for the title.
        assertFalse(menu(row, R.id.iv_songlist_option, R.id.popup_youtube));
        installYoutube(activity);
        assertTrue(menu(row, R.id.iv_songlist_option, R.id.popup_youtube));
        assertYoutubeSearch(shadowOf(activity).getNextStartedActivity(), "Beta");
    }

    @Test
    public void homeSongsShowTitlesAndReportCoverClicks() {
        // The home adapter takes no source type, and in it the cover image, not the row, reports
        // the position.
        View row = row(show(activity, new RecentSongsAdapter(activity, list(alpha, beta), clicks)), 1);
        assertEquals("Beta", text(row, R.id.tv_recent_song));
        assertEquals("Country", text(row, R.id.tv_recent_cat));
        row.findViewById(R.id.iv_recent).performClick();
        assertEquals(1, clicks.position);
    }

    @Test
    public void homeSongMenuActions() {
        View row = row(show(activity, new RecentSongsAdapter(activity, list(alpha, beta), clicks)), 1);
        assertTrue(menu(row, R.id.iv_recent_more, R.id.popup_download));
        assertEquals(1, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        assertTrue(menu(row, R.id.iv_recent_more, R.id.popup_add_queue));
        assertEquals(Arrays.asList(beta), AppConfig.songList);
        assertTrue(menu(row, R.id.iv_recent_more, R.id.popup_share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Makes startActivity throw when no activity resolves the intent, so the YouTube search
        // with no app installed must end in the "not installed" toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(menu(row, R.id.iv_recent_more, R.id.popup_youtube));
        assertEquals("YouTube is not installed", ShadowToast.getTextOfLatestToast());
        // Adding to a playlist from the home card goes through the same new-playlist dialog, and
        // Beta's id 2 must end up in playlist_songs.
        assertTrue(menu(row, R.id.iv_recent_more, R.id.popup_add_song));
        pickNewPlaylist("Road");
        assertEquals("2", query(activity, "SELECT song_id FROM playlist_songs"));
    }

    private RecentSongAdapter songs(ArrayList<Song> songs, String sourceType) {
        return new RecentSongAdapter(activity, songs, clicks, sourceType);
    }

    /**
     * Wraps the songs in a new ArrayList because a bare Arrays.asList list is fixed-size, and the
     * adapters remove rows from their list.
     */
    static ArrayList<Song> list(Song... songs) {
        return new ArrayList<>(Arrays.asList(songs));
    }

    /**
     * Installs a bare PackageInfo with only the YouTube package name. That makes the package
     * visible without registering any activity for it.
     */
    static void installYoutube(AppCompatActivity activity) {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(activity.getPackageManager()).installPackage(youtube);
    }

    /**
     * The search intent must target the YouTube package, with the song title as its search query.
     */
    static void assertYoutubeSearch(Intent search, String title) {
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("com.google.android.youtube", search.getPackage());
        assertEquals(title, search.getStringExtra(SearchManager.QUERY));
    }
}
