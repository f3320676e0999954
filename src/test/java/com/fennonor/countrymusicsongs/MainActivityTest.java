/*
 * Robolectric tests that build MainActivity against a loopback TestServer whose every answer is
 * the current value of home, so each test sets home before building the activity. setUp registers
 * Picasso's provider and points AppConfig.apiUrl at the server. tearDown stops the server and
 * resets the static AppConfig fields that a load or a song tap can change, so no test sees
 * another's state. Loading runs off the main thread, so each check first pumps the main looper
 * with TestServer.waitFor.
 */
package com.fennonor.countrymusicsongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennonor.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Nothing listens there: covers fail to load and keep their placeholders.
    private static final String IMG = "http://127.0.0.1:9/a.png";

    private TestServer server;
    /**
     * The test thread writes this and the server's handler thread reads it when a request arrives,
     * hence volatile; it stays null until a test sets it.
     */
    private volatile String home;

    /**
     * Builds one song object with single quotes. They become double quotes only once the song sits
     * inside home(...), whose replace covers the whole text, so no field may contain an
     * apostrophe.
     */
    private static String song(String id) {
        return "{'id':'" + id + "','cat_id':'1','category_name':'Country','mp3_artist':'Ann','mp3_title':'Song " + id
                + "','mp3_url':'http://127.0.0.1:9/" + id + ".mp3','mp3_description':'','mp3_thumbnail_b':'" + IMG
                + "','mp3_thumbnail_s':'" + IMG + "','total_rate':'0','rate_avg':'0','total_views':'0',"
                + "'total_download':'0','mp3_lyrics':'','is_favourite':'false'}";
    }

    /** A home answer with one album, one genre and the sections given. */
    private static String home(String sections) {
        // The sections text is appended after latest_album inside ONLINE_MP3, so it must start
        // with a comma, as in ",'trending_songs':[...]"; an empty string leaves that key out.
        return ("{'ONLINE_MP3':{'home_banner':[],'country_list':[],'latest_artist':[],'playlist':[],'more_apps':[],"
                + "'genres':[{'genre_id':'2','genre_title':'Folk','genre_image_thumb':'" + IMG + "'}],"
                + "'latest_album':[{'aid':'1','album_name':'Best','album_image':'" + IMG + "','album_image_thumb':'"
                + IMG + "'}]" + sections + "}}").replace('\'', '"');
    }

    @Before
    public void setUp() throws Exception {
        // Picasso.get() takes its context from PicassoProvider, so the provider has to exist
        // before any adapter loads a cover.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = new TestServer(f -> home);
        AppConfig.apiUrl = server.url();
    }

    @After
    public void tearDown() {
        server.close();
        AppConfig.apiUrl = "";
        AppConfig.songList.clear();
        AppConfig.playingIndex = 0;
        AppConfig.isOfflineMode = false;
    }

    @Test
    public void homeShowsListsAndSongTapPlaysTrendingFromIt() throws Exception {
        home = home(",'trending_songs':[" + song("7") + "," + song("8") + "]");
        // Starts offline so the tap below can be seen switching it off.
        AppConfig.isOfflineMode = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView albums = main.findViewById(R.id.rv_home_albums);
        RecyclerView genres = main.findViewById(R.id.rv_home_genres);
        RecyclerView songs = main.findViewById(R.id.rv_home_songs);
        // Two rows mean the home answer has arrived and been parsed and laid out; the first queued
        // request is then that home call.
        TestServer.waitFor(() -> songs.getChildCount() == 2);
        assertEquals("home", server.requests.poll().get("method_name"));
        assertEquals("Best", ((TextView) albums.getChildAt(0).findViewById(R.id.tv_album_name)).getText().toString());
        assertEquals("Folk", ((TextView) genres.getChildAt(0).findViewById(R.id.tv_home_artist)).getText().toString());
        assertEquals("Song 8", ((TextView) songs.getChildAt(1).findViewById(R.id.tv_recent_song)).getText().toString());

        // Tapping the cover of the second row, song 8, queues both trending songs with
        // playingIndex at 1 and starts PlayerService.
        songs.getChildAt(1).findViewById(R.id.iv_recent).performClick();
        assertEquals(2, AppConfig.songList.size());
        assertEquals("8", AppConfig.songList.get(AppConfig.playingIndex).getId());
        assertFalse(AppConfig.isOfflineMode);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void failedHomeLoadShowsStatusAndNoLists() throws Exception {
        // Albums and genres parse, but the missing trending songs fail the whole load.
        home = home("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = main.findViewById(R.id.tv_home_status);
        TestServer.waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(main.getString(R.string.err_home_load), status.getText().toString());
        // The albums were parsed but never shown.
        assertNull(((RecyclerView) main.findViewById(R.id.rv_home_albums)).getAdapter());
    }
}
