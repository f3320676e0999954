/*
 * Checks that the list-loading tasks turn the shared ONLINE_MP3 response into model lists. ROW
 * carries the keys of every list type, so one answer feeds all seven list tasks, and SONG feeds
 * the song sections. Each call goes through ApiTasksTest.deliver. sizes collapses each list
 * argument to its length, so one assertion covers status, message, row count and total.
 */
package app.async;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import listener.HomeListener;
import listener.PlaylistListener;
import listener.SearchListener;
import listeners.AlbumListener;
import listeners.AppListener;
import listeners.ArtistListener;
import listeners.CategoryListener;
import listeners.CountryListener;
import listeners.GenreListener;
import model.Album;
import model.Genre;
import model.Playlist;
import model.Song;
import network.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ListTasksTest {

    /** A row with the keys of every list: each task reads its own. */
    private static final String ROW = "{'aid':'1','album_name':'Album','album_image':'a','album_image_thumb':'at',"
            + "'id':'2','app_title':'App','app_image':'p','app_image_thumb':'pt','app_url':'u',"
            + "'artist_name':'Artist','artist_image':'r','artist_image_thumb':'rt',"
            + "'cid':'3','category_name':'Category','category_image':'c','country_name':'Country',"
            + "'country_image_thumb':'ct','genre_id':'4','genre_title':'Genre','genre_image_thumb':'gt',"
            + "'pid':'5','playlist_name':'Playlist','playlist_image':'l','playlist_image_thumb':'lt'}";
    /**
     * The large thumbnail URL has a space, to check URL escaping of the art URI.
     */
    private static final String SONG = "{'id':'9','cat_id':'3','category_name':'Country','mp3_artist':'Joe',"
            + "'mp3_title':'Road','mp3_url':'http://x/road.mp3','mp3_description':'3:20',"
            + "'mp3_thumbnail_b':'http://x/big road.jpg','mp3_thumbnail_s':'s.jpg','total_rate':'2',"
            + "'rate_avg':'4','total_views':'10','total_download':'1','mp3_lyrics':'','is_favourite':'false'}";

    /**
     * Builds a JSON array of n copies of row, for example copies(2, ROW) gives "[ROW,ROW]".
     */
    private static String copies(int n, String row) {
        return "[" + String.join(",", Collections.nCopies(n, row)) + "]";
    }

    private static <L> List<Object> deliver(String answer, Class<L> type,
            BiFunction<L, ApiRequest, AsyncTask<String, ?, ?>> make) throws Exception {
        // Every list task gets the same "list" request, since these tests check only how the
        // response is read.
        return ApiTasksTest.deliver(answer, type, make, ApiTasksTest.request("list", null));
    }

    /** The listener's arguments with each list replaced by its size. */
    private static List<Object> sizes(List<Object> got) {
        // List arguments become their sizes and all other arguments pass through unchanged.
        return got.stream().map(o -> o instanceof List ? ((List<?>) o).size() : o).collect(Collectors.toList());
    }

    private static Object first(List<Object> got, int index) {
        return ((List<?>) got.get(index)).get(0);
    }

    @Test
    public void listTasksDeliverRowsStatusAndCount() throws Exception {
        // Two data rows, the second carrying total_records 40, and a final status row. Each task
        // must report "1", "1", "ok", 2 items and a total of 40, so the status row is not counted
        // as an item.
        String answer = "{'ONLINE_MP3':[" + ROW + "," + ROW.replace("{", "{'total_records':'40',")
                + ",{'success':'1','msg':'ok'}]}";
        List<List<Object>> results = Arrays.asList(
                deliver(answer, AlbumListener.class, AlbumListTask::new),
                deliver(answer, AppListener.class, AppListTask::new),
                deliver(answer, ArtistListener.class, ArtistListTask::new),
                deliver(answer, CategoryListener.class, CategoryListTask::new),
                deliver(answer, CountryListener.class, CountryListTask::new),
                deliver(answer, GenreListener.class, GenreListTask::new),
                deliver(answer, PlaylistListener.class, PlaylistLoadTask::new));
        for (List<Object> got : results) {
            assertEquals(Arrays.asList("1", "1", "ok", 2, 40), sizes(got));
        }
        // Spot-checks that the rows were parsed into the right model type with the right name.
        assertEquals("Album", ((Album) first(results.get(0), 3)).getName());
        assertEquals("Genre", ((Genre) first(results.get(5), 3)).getName());
        assertEquals("Playlist", ((Playlist) first(results.get(6), 3)).getName());
    }

    @Test
    public void brokenResponseGivesZeroWithTheRowsReadSoFar() throws Exception {
        // The third album row lacks most keys. The result is "0", "0", "", the 2 rows read before
        // it, and a total of -1.
        String cut = "{'ONLINE_MP3':[" + ROW + "," + ROW
                + ",{'aid':'3','album_name':'Cut'},{'success':'1','msg':'ok'}]}";
        assertEquals(Arrays.asList("0", "0", "", 2, -1),
                sizes(deliver(cut, AlbumListener.class, AlbumListTask::new)));
        // JSON cut off mid-row gives no rows at all and a total of -1.
        assertEquals(Arrays.asList("0", "0", "", 0, -1), sizes(deliver("{'ONLINE_MP3':[" + ROW + ",{'pid'",
                PlaylistListener.class, PlaylistLoadTask::new)));
    }

    @Test
    public void searchTaskReadsItsSectionsFromAnObjectRoot() throws Exception {
        // The root here is an object with named sections: 1 album, 2 artists and 3 songs. The
        // listener gets the status and then songs, artists and albums in that order.
        List<Object> got = deliver("{'ONLINE_MP3':{'search_album':" + copies(1, ROW) + ",'search_artist':"
                + copies(2, ROW) + ",'search_songs':" + copies(3, SONG) + "}}", SearchListener.class, SearchTask::new);
        assertEquals(Arrays.asList("1", 3, 2, 1), sizes(got));
        Song song = (Song) first(got, 1);
        assertEquals("Road", song.getTitle());
        // The art URI comes from mp3_thumbnail_b with its space escaped as %20.
        assertEquals("http://x/big%20road.jpg", song.getArtUri());
    }

    @Test
    public void homeLoadTaskReadsEverySectionFromAnObjectRoot() throws Exception {
        // Each banner carries its own nested song list.
        String banner = "{'bid':'1','banner_title':'Top','banner_sort_info':'s','banner_image':'b.jpg',"
                + "'total_songs':'1','songs_list':" + copies(1, SONG) + "}";
        String answer = "{'ONLINE_MP3':{'home_banner':" + copies(1, banner) + ",'genres':" + copies(2, ROW)
                + ",'country_list':" + copies(3, ROW) + ",'latest_artist':" + copies(4, ROW)
                + ",'playlist':" + copies(5, ROW) + ",'more_apps':" + copies(6, ROW)
                + ",'latest_album':" + copies(7, ROW) + ",'trending_songs':" + copies(8, SONG) + "}}";
        // Section sizes 1 to 8 are all different, so each count in the result shows which section
        // ended up in which listener argument.
        List<Object> got = deliver(answer, HomeListener.class, HomeLoadTask::new);
        // banners, albums, artists, playlists, songs, countries, genres, more apps
        assertEquals(Arrays.asList("1", 1, 7, 4, 5, 8, 3, 2, 6), sizes(got));
        // Argument 5 is the trending songs list, whose first song must be Road.
        assertEquals("Road", ((Song) first(got, 5)).getTitle());
    }
}
