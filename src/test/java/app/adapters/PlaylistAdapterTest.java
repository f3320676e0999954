/*
 * Checks PlaylistAdapter and PlaylistDialogAdapter under Robolectric by binding them into a
 * RecyclerView with the shared AdaptersTest helpers and then reading the bound rows. Each test
 * gets a fresh activity from setUp. One Clicks recorder per test instance captures the position
 * the adapters report and whether they flagged an empty list. Cover checks ask the shadow bitmap
 * which drawable resource it was decoded from. The removal tests check both the adapter's rows and
 * the PlaylistDatabase contents, so view and storage must agree.
 */
package app.adapters;

import static android.os.Looper.getMainLooper;
import static app.adapters.AdaptersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;
import com.fennonor.utils.PlaylistDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import model.Playlist;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

    private AppCompatActivity activity;
    /**
     * JUnit builds a new test instance for every test method, so each test starts with its own
     * recorder and no click state carries over.
     */
    private final Clicks clicks = new Clicks();

    @Before
    public void setUp() {
        // A new activity per test keeps views and the playlist database of one test out of the
        // next.
        activity = activity();
    }

    @Test
    public void rowShowsFourCoversLastFirstAndReportsClicks() throws Exception {
        // Four different framework drawables, so each cover slot can be matched to exactly one
        // resource.
        int[] art = {android.R.drawable.star_on, android.R.drawable.star_off, android.R.drawable.ic_menu_add,
                android.R.drawable.ic_menu_more};
        ArrayList<String> images = new ArrayList<>();
        // android.resource URIs let the image loader decode the covers from local resources,
        // without any network access.
        for (int id : art) images.add("android.resource://com.fennonor.countrymusicsongs/" + id);
        // Both playlists share the same four images. Only the second one is bound and checked, so
        // a click must report 1 rather than 0.
        ArrayList<Playlist> playlists = new ArrayList<>(Arrays.asList(new Playlist("1", "Road", images),
                new Playlist("2", "Rock", images)));
        View row = row(show(activity, new PlaylistAdapter(activity, playlists, clicks, true)), 1);
        assertEquals("Rock", text(row, R.id.tv_myplaylist));
        // The slots run from the fourth down to the first: image 0 must land in iv_myplaylist4 and
        // image 3 in iv_myplaylist1, so the adapter fills the covers last-first.
        int[] covers = {R.id.iv_myplaylist4, R.id.iv_myplaylist3, R.id.iv_myplaylist2, R.id.iv_myplaylist1};
        for (int i = 0; i < 4; i++) {
            ImageView cover = row.findViewById(covers[i]);
            // Polls at most 100 times. Each pass advances the main looper by 100 ms of fake time
            // and sleeps 10 ms of real time, so the wait is bounded before the assertion below
            // reports the last drawable seen.
            for (int wait = 0; wait < 100 && art(cover) != art[i]; wait++) {
                // Picasso hands over its loads in batches every 200 ms
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                // Idling the looper only moves main-thread time, so the real sleep lets the
                // background decode threads finish.
                Thread.sleep(10);
            }
            assertEquals(art[i], art(cover));
        }
        // Clicking the row container, not a cover, is what must report the adapter position.
        row.findViewById(R.id.rl_myplaylist).performClick();
        assertEquals(1, clicks.position);
    }

    @Test
    public void menuRemovesPlaylistAndTellsWhenListIsEmpty() {
        // The same false flag is passed to addPlaylist and getPlaylists, so the two playlists
        // added here are the ones read back.
        PlaylistDatabase database = new PlaylistDatabase(activity);
        database.addPlaylist("Road", false);
        database.addPlaylist("Rock", false);
        PlaylistAdapter adapter = new PlaylistAdapter(activity, database.getPlaylists(false), clicks, false);
        RecyclerView list = show(activity, adapter);
        // The menu helper opens the popup from the more button and picks the remove option. It
        // returns true here because the option is offered.
        assertTrue(menu(row(list, 0), R.id.iv_more_myplaylist, R.id.popup_option_playlist));
        assertEquals("Playlist removed", ShadowToast.getTextOfLatestToast());
        // Road, the first added, is the one removed, so Rock is left as the only row in the
        // database.
        assertEquals("Rock", database.getPlaylists(false).get(0).getName());
        assertEquals(1, database.getPlaylists(false).size());
        // Lets the RecyclerView apply the removal before row 0 is read again, otherwise the stale
        // Road row would still be shown.
        shadowOf(getMainLooper()).idle();
        assertEquals("Rock", text(row(list, 0), R.id.tv_myplaylist));
        // One playlist is still left, so the empty signal must not have fired yet.
        assertFalse(clicks.empty);

        // Removing the last playlist must empty both the adapter and the database and set the
        // empty flag on the recorder.
        assertTrue(menu(row(list, 0), R.id.iv_more_myplaylist, R.id.popup_option_playlist));
        assertEquals(0, adapter.getItemCount());
        assertTrue(database.getPlaylists(false).isEmpty());
        assertTrue(clicks.empty);
    }

    @Test
    public void filterSkipsAdSlotsAndFilteredRemovalLeavesTheWholeList() throws Exception {
        PlaylistDatabase database = new PlaylistDatabase(activity);
        database.addPlaylist("Road", false);
        database.addPlaylist("Rock", false);
        ArrayList<Playlist> playlists = database.getPlaylists(false);
        // A null entry between the two playlists stands for the ad slot named in the test, so
        // filtering must pass over it without reading a name.
        playlists.add(1, null);
        PlaylistAdapter adapter = new PlaylistAdapter(activity, playlists, clicks, false);
        RecyclerView list = show(activity, adapter);
        // "ROC" matches Rock only, so the match ignores case and the null slot is left out of the
        // filtered rows.
        filter(adapter.getFilter(), "ROC");
        assertEquals("Rock", text(row(list, 0), R.id.tv_myplaylist));
        // Rock is removed while it is the only visible row.
        assertTrue(menu(row(list, 0), R.id.iv_more_myplaylist, R.id.popup_option_playlist));
        filter(adapter.getFilter(), "");
        // Three entries went in (Road, null, Rock). After the filter is cleared the adapter holds
        // two, with Road first.
        assertEquals(2, adapter.getItemCount());
        assertEquals("Road", adapter.getItem(0).getName());
    }

    @Test
    public void dialogAdapterReportsTitleClick() {
        ArrayList<Playlist> playlists = new ArrayList<>(Arrays.asList(new Playlist("1", "Road", null),
                new Playlist("2", "Rock", null)));
        // The dialog adapter takes no context, and null images are enough because its row shows
        // only the title.
        View row = row(show(activity, new PlaylistDialogAdapter(playlists, clicks)), 1);
        assertEquals("Rock", text(row, R.id.textView_playlist_dialog));
        // The click goes to the title text itself, which is the view that reports the position in
        // this adapter.
        row.findViewById(R.id.textView_playlist_dialog).performClick();
        assertEquals(1, clicks.position);
    }

    /**
     * The resource the cover's bitmap was decoded from.
     */
    private static int art(ImageView cover) {
        // Casts to BitmapDrawable, so the cover must hold a loaded bitmap rather than a
        // placeholder of another drawable type.
        return shadowOf(((BitmapDrawable) cover.getDrawable()).getBitmap()).getCreatedFromResId();
    }
}
