/*
 * Runs a search request and splits the reply into album, artist and song lists for a
 * SearchListener. doInBackground reads the "ONLINE_MP3" object and parses "search_album", then
 * "search_artist", then "search_songs". onPostExecute passes "1" or "0" with the three lists. A
 * failure in a section ends parsing, so lists parsed earlier stay filled and later ones stay
 * empty.
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import model.Album;
import model.Artist;
import model.Song;
import listener.SearchListener;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;

public class SearchTask extends AsyncTask<String, String, String> {

    private SearchListener listener;
    private ApiRequest params;
    private ArrayList<Song> songs = new ArrayList<Song>();
    private ArrayList<Album> albums = new ArrayList<Album>();
    private ArrayList<Artist> artists = new ArrayList<Artist>();

    public SearchTask(SearchListener listener, ApiRequest params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            String jsonStr = HttpClient.execute(AppConfig.apiUrl, params);
            JSONObject jsonObj = new JSONObject(jsonStr);
            // As in the home request, "ONLINE_MP3" is an object keyed by section here, not the
            // array that the status-only tasks read.
            JSONObject mainJson = jsonObj.getJSONObject("ONLINE_MP3");
            // getJSONArray requires every section key to be present even when it has no results;
            // an empty array only leaves that list empty.
            JSONArray albumList = mainJson.getJSONArray("search_album");
            for (int i = 0; i < albumList.length(); i++) {
                JSONObject jsonObject = albumList.getJSONObject(i);
                String albumId = jsonObject.getString("aid");
                String albumName = jsonObject.getString("album_name");
                String albumImgLarge = jsonObject.getString("album_image");
                String albumImgThumb = jsonObject.getString("album_image_thumb");
                Album album = new Album(albumId, albumName, albumImgLarge, albumImgThumb);
                albums.add(album);
            }
            // Artists are parsed only after all albums, so a bad album entry also leaves the
            // artist and song lists empty.
            JSONArray listArtist = mainJson.getJSONArray("search_artist");
            for (int i = 0; i < listArtist.length(); i++) {
                JSONObject jsonObject = listArtist.getJSONObject(i);
                String idArtist = jsonObject.getString("id");
                String artistName = jsonObject.getString("artist_name");
                String artistImgLarge = jsonObject.getString("artist_image");
                String artistImgThumb = jsonObject.getString("artist_image_thumb");
                Artist artist = new Artist(idArtist, artistName, artistImgLarge, artistImgThumb);
                artists.add(artist);
            }
            // Songs are parsed last and carry the same fields as the home screen songs.
            JSONArray songList = mainJson.getJSONArray("search_songs");
            for (int i = 0; i < songList.length(); i++) {
                JSONObject jsonObject = songList.getJSONObject(i);
                String songId = jsonObject.getString("id");
                String categoryId = jsonObject.getString("cat_id");
                String categoryName = jsonObject.getString("category_name");
                String artistName = jsonObject.getString("mp3_artist");
                String songTitle = jsonObject.getString("mp3_title");
                String mp3Url = jsonObject.getString("mp3_url");
                String mp3Description = jsonObject.getString("mp3_description");
                String mp3BUrl = jsonObject.getString("mp3_thumbnail_b");
                // Only spaces are replaced, so "a b.jpg" becomes "a%20b.jpg" and other characters
                // pass unchanged.
                String mp3BUrl_Final = mp3BUrl.replace(" ", "%20");
                String mp3SUrl = jsonObject.getString("mp3_thumbnail_s");
                String mp3SUrl_Final = mp3SUrl.replace(" ", "%20");
                String mp3TotalRate = jsonObject.getString("total_rate");
                String mp3AvgRate = jsonObject.getString("rate_avg");
                String mp3Views = jsonObject.getString("total_views");
                String mp3Download = jsonObject.getString("total_download");
                String mp3Lyric = jsonObject.getString("mp3_lyrics");
                // A value that is not a boolean or "true"/"false" throws and ends the whole search
                // with "0".
                Boolean mp3Favourite = jsonObject.getBoolean("is_favourite");
                // The argument order places the title after the thumbnails and must match the Song
                // constructor.
                Song song = new Song(songId, categoryId, categoryName, artistName, mp3Url, mp3BUrl_Final, mp3SUrl_Final, songTitle, mp3Description, mp3TotalRate, mp3AvgRate, mp3Views, mp3Download, mp3Lyric, mp3Favourite);
                songs.add(song);
            }


            // "1" means all three sections parsed, and it can come with three empty lists when
            // nothing matched.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // The lists are passed as songs, artists, albums, the reverse of the order in which they
        // are parsed.
        listener.onSearchResult(result, songs, artists, albums);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
