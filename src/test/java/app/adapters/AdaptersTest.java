/*
 * Tests adapters by attaching each one to a fresh RecyclerView in a plain AppCompatActivity, then
 * reading the rows by adapter position. The h2000dp qualifier makes the screen tall enough for
 * every row to be laid out, so those positions have view holders. A null entry in an adapter's
 * list is an ad slot, hidden until addNativeAd fills it. The static helpers here are imported by
 * the other adapter test classes, which rely on their looper idling and fixture values.
 */
package app.adapters;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.countrymusicsongs.R;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.PlaylistDatabase;
import com.google.android.gms.ads.nativead.NativeAd;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import listeners.ItemClickListener;
import model.Album;
import model.Genre;
import model.Song;
import testutil.TestServer;

/**
 * The album, artist and genre adapters, and the helpers the other adapter tests share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AdaptersTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = activity();
    }

    @Test
    public void albumAdapterShowsAlbumsFooterAndAd() {
        // Two entries with the footer flag on give three rows: the album at 0, the null ad slot at
        // 1 and the footer at 2.
        ArrayList<Album> albums = new ArrayList<>(Arrays.asList(new Album("1", "Road", null, null), null));
        AlbumAdapter adapter = new AlbumAdapter(activity, albums, true);
        RecyclerView list = show(activity, adapter);
        assertEquals("Road", text(row(list, 0), R.id.tv_album_name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_album_artist).getVisibility());
        View bar = row(list, 2).findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        adapter.hideProgress();
        assertEquals(View.GONE, bar.getVisibility());

        // The null entry renders as a gone row until an ad arrives.
        assertEquals(View.GONE, row(list, 1).getVisibility());
        adapter.addNativeAd(ad("Big sale"));
        // The ad is checked only after the main looper runs, so its binding has been applied.
        shadowOf(getMainLooper()).idle();
        assertAd(row(list, 1), "Big sale");
    }

    @Test
    public void albumAdapterFiltersByNameSkippingAdSlots() throws Exception {
        // The list becomes Road, null, River, Rock.
        ArrayList<Album> albums = albums("Road", "River", "Rock");
        albums.add(1, null);
        AlbumAdapter adapter = new AlbumAdapter(activity, albums, false);
        RecyclerView list = show(activity, adapter);
        filter(adapter.getFilter(), "RO");
        // "RO" matches Road and Rock regardless of case, and the null slot is dropped, so the
        // count of 3 is those two plus one extra row and Rock sits at row 1.
        assertEquals(3, adapter.getItemCount());
        assertEquals("Rock", text(row(list, 1), R.id.tv_album_name));
        // a run that fails keeps the list shown
        filter(adapter.getFilter(), null);
        assertEquals(3, adapter.getItemCount());
        filter(adapter.getFilter(), "");
        // An empty query restores all four entries plus the extra row, giving 5.
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    public void albumsAdapterShowsNames() {
        assertEquals("River", text(row(show(activity, new AlbumsAdapter(albums("Road", "River"))), 1), R.id.tv_album_name));
    }

    @Test
    public void homeAlbumAdapterShowsNames() {
        assertEquals("River", text(row(show(activity, new HomeAlbumAdapter(albums("Road", "River"))), 1), R.id.tv_album_name));
    }

    @Test
    public void artistAdapterShowsNames() {
        ArrayList<Genre> genres = new ArrayList<>(Arrays.asList(new Genre("1", "Blues", null), new Genre("2", "Folk", null)));
        // ArtistAdapter2 takes Genre entries and shows each name in tv_home_artist.
        assertEquals("Folk", text(row(show(activity, new ArtistAdapter2(genres)), 1), R.id.tv_home_artist));
    }

    @Test
    public void categoryAdapterShowsGenresFooterAdAndFilters() throws Exception {
        ArrayList<Genre> genres = new ArrayList<>();
        // Even indexes give "Rock i" and odd ones "Folk i", so there are five Rock and four Folk
        // genres.
        for (int i = 0; i < 9; i++) genres.add(new Genre("" + i, (i % 2 == 0 ? "Rock " : "Folk ") + i, null));
        // With the null at index 1 the ten entries are Rock 0, null, Folk 1, Rock 2 and so on, so
        // Folk 1 lands at row 2.
        genres.add(1, null);
        CategoryAdapter2 adapter = new CategoryAdapter2(activity, genres);
        RecyclerView list = show(activity, adapter);
        assertEquals("Folk 1", text(row(list, 2), R.id.tv_cat));
        adapter.addNativeAd(ad("Big sale"));
        shadowOf(getMainLooper()).idle();
        assertAd(row(list, 1), "Big sale");
        // 10 rows keep the footer's bar until the list has loaded
        View bar = row(list, 10).findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        adapter.hideProgress();
        assertEquals(View.GONE, bar.getVisibility());

        filter(adapter.getFilter(), "folk");
        // "folk" matches Folk 1, 3, 5 and 7, with the null dropped, giving four rows plus one
        // extra row, 5, and Folk 3 at row 1.
        assertEquals(5, adapter.getItemCount());
        assertEquals("Folk 3", text(row(list, 1), R.id.tv_cat));
    }

    static AppCompatActivity activity() {
        // The Picasso provider is set up before the activity is built, so adapters that load
        // images find it in place.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Shows the adapter's rows in the activity.
     */
    static RecyclerView show(AppCompatActivity activity, RecyclerView.Adapter<?> adapter) {
        // Each call makes a new list and replaces the activity's content with it, so earlier lists
        // are detached.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling runs the pending layout, so the rows are bound before the caller reads them.
        shadowOf(getMainLooper()).idle();
        return list;
    }

    static View row(RecyclerView list, int position) {
        // A position that is not laid out has no view holder, so this throws instead of returning
        // null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Song song(String id, String title) {
        return new Song(id, "1", "Country", "Artist " + id, "http://music.test/" + id + ".mp3", "content://art/" + id,
                null, title, "3:0" + id, "10", "4.5", "1500", "2000000", "", false);
    }

    /**
     * Runs the filter and the main looper until the result is published.
     */
    static void filter(Filter filter, String query) throws Exception {
        // A one-element array lets the lambda set the flag from inside the listener.
        boolean[] done = {false};
        filter.filter(query, count -> done[0] = true);
        TestServer.waitFor(() -> done[0]);
    }

    /**
     * Clicks the button in the row, then the item of the popup menu it opened; false when the
     * menu does not show that item.
     */
    static boolean menu(View row, int button, int item) {
        row.findViewById(button).performClick();
        // The click opens a popup window whose content is a ListView of the menu's MenuItems.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            // The item is matched by id, not by position, and performItemClick's result becomes
            // this method's result.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == item) return menu.performItemClick(null, i, 0);
        }
        // A menu that hides the item, such as one without the queue option, gives false.
        return false;
    }

    /**
     * In the add to playlist dialog, creates a playlist and picks it.
     */
    static void pickNewPlaylist(String name) {
        // This assumes the add-to-playlist dialog is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_playlist_name)).setText(name);
        dialog.findViewById(R.id.btn_add_playlist).performClick();
        // Idling lets the new playlist appear in the dialog's list before it is read.
        shadowOf(getMainLooper()).idle();
        RecyclerView playlists = dialog.findViewById(R.id.rv_playlist_dialog);
        assertEquals(name, text(row(playlists, 0), R.id.textView_playlist_dialog));
        row(playlists, 0).findViewById(R.id.textView_playlist_dialog).performClick();
        // Picking a playlist must close the dialog.
        assertFalse(dialog.isShowing());
    }

    static String query(Context context, String sql) {
        // Returns the first column of the first row, or null when there are no rows;
        // try-with-resources closes the cursor.
        try (Cursor cursor = new PlaylistDatabase(context).getReadableDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Puts back the static AppConfig values the adapter tests change, so they do not carry over
     * between tests.
     */
    static void resetAppConfig() {
        AppConfig.songList = new ArrayList<>();
        AppConfig.playingIndex = 0;
        AppConfig.isDownloadEnabled = true;
        AppConfig.isOnlineQueue = true;
        AppConfig.isOfflineMode = false;
    }

    static ArrayList<Album> albums(String... names) {
        ArrayList<Album> albums = new ArrayList<>();
        // Each name doubles as the album's id.
        for (String name : names) albums.add(new Album(name, name, null, null));
        return albums;
    }

    static void assertAd(View slot, String headline) {
        assertEquals(View.VISIBLE, slot.getVisibility());
        // The ad's view is the slot's first child and holds the headline text.
        assertEquals(headline, text(((ViewGroup) slot).getChildAt(0), R.id.ad_headline));
    }

    static NativeAd ad(String headline) {
        // A fake ad whose only non-null part is the headline, enough for the adapters to bind a
        // row.
        return new NativeAd() {
            public String getHeadline() { return headline; }
            public String getBody() { return null; }
            public String getCallToAction() { return null; }
            public String getPrice() { return null; }
            public String getStore() { return null; }
            public String getAdvertiser() { return null; }
            public NativeAd.Image getIcon() { return null; }
            public Double getStarRating() { return null; }
            public void destroy() { }
        };
    }

    static class Clicks implements ItemClickListener {
        /**
         * Stays -1 until a click is reported, so a missing click fails position checks.
         */
        int position = -1;
        boolean empty;

        public void onItemClick(int position) {
            this.position = position;
        }

        public void onListEmpty() {
            empty = true;
        }
    }
}
