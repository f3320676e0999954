/*
 * Loads every section of the home screen in one request and parses each into its own list.
 * onPreExecute calls listener.onStart on the UI thread. doInBackground then sends params to
 * AppConfig.apiUrl and reads the "ONLINE_MP3" object in a fixed order: banners with their songs,
 * genres, countries, artists, playlists, more apps, albums and trending songs. onPostExecute
 * passes "1" or "0" and all eight lists to listener.onHomeLoaded. A missing key or bad value stops
 * parsing at that point, so the sections already read stay filled, the later ones stay empty, and
 * the result is "0".
 */
package app.async;

import android.os.AsyncTask;

import network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import model.Album;
import model.MoreApp;
import model.Playlist;
import model.Artist;
import model.Banner;
import model.Country;
import model.Genre;
import model.Song;
import com.fennonor.utils.AppConfig;
import com.fennonor.utils.HttpClient;
import listener.HomeListener;

/**
 * Each instance keeps its own result lists and, as with any AsyncTask, can be executed only once,
 * so a reload needs a new task built with the same listener and params.
 */
public class HomeLoadTask extends AsyncTask<String, String, String> {

    private HomeListener listener;
    private ApiRequest params;
    /**
     * The lists start empty and are only appended to, and the listener receives these same
     * references rather than copies.
     */
    private ArrayList<Banner> banners = new ArrayList<Banner>();
    private ArrayList<MoreApp> moreApps = new ArrayList<MoreApp>();
    private ArrayList<Album> albums = new ArrayList<Album>();
    private ArrayList<Artist> artists = new ArrayList<Artist>();
    private ArrayList<Country> countries = new ArrayList<Country>();
    private ArrayList<Genre> genres = new ArrayList<Genre>();
    private ArrayList<Song> songs = new ArrayList<Song>();
    private ArrayList<Playlist> playlists = new ArrayList<Playlist>();

    public HomeLoadTask(HomeListener listener, ApiRequest params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            // Any exception from the request or from the parsing below, including text that is not
            // JSON, goes to the catch and turns the result into "0".
            String jsonStr = HttpClient.execute(AppConfig.apiUrl, params);
            JSONObject jsonObj = new JSONObject(jsonStr);
            // In this response "ONLINE_MP3" holds an object keyed by section, while the other
            // tasks read it as an array; getJSONObject throws if the server sends an array here.
            JSONObject mainJson = jsonObj.getJSONObject("ONLINE_MP3");
            JSONArray mainArr = mainJson.getJSONArray("home_banner");

            for (int i = 0; i < mainArr.length(); i++) {

                JSONObject jsonObject = mainArr.getJSONObject(i);
                String bid = jsonObject.getString("bid");
                String bannerTitle = jsonObject.getString("banner_title");
                String bannerSortInfo = jsonObject.getString("banner_sort_info");
                String bannerImageUrl = jsonObject.getString("banner_image");
                // total_songs is kept as the server's string and is never compared with the number
                // of entries in songs_list.
                String totalSongs = jsonObject.getString("total_songs");

                JSONArray groupArray = jsonObject.getJSONArray("songs_list");
                // A new list is made for each banner, so every Banner gets only the songs from its
                // own songs_list.
                ArrayList<Song> items = new ArrayList<Song>();
                for (int j = 0; j < groupArray.length(); j++) {
                    JSONObject groupObject = groupArray.getJSONObject(j);
                    String songId = groupObject.getString("id");
                    String categoryId = groupObject.getString("cat_id");
                    String categoryName = groupObject.getString("category_name");
                    String artistName = groupObject.getString("mp3_artist");
                    String songTitle = groupObject.getString("mp3_title");
                    String mp3Url = groupObject.getString("mp3_url");
                    String mp3Description = groupObject.getString("mp3_description");
                    String mp3BUrl = groupObject.getString("mp3_thumbnail_b");
                    // Only spaces are encoded, so a value such as "img/my song.jpg" becomes
                    // "img/my%20song.jpg" and every other character is left unchanged.
                    String mp3BUrl_Final = mp3BUrl.replace(" ", "%20");

                    String mp3SUrl = groupObject.getString("mp3_thumbnail_s");
                    String mp3SUrl_Final = mp3SUrl.replace(" ", "%20");

                    String mp3TotalRate = groupObject.getString("total_rate");
                    String mp3AvgRate = groupObject.getString("rate_avg");
                    String mp3Views = groupObject.getString("total_views");
                    String mp3Download = groupObject.getString("total_download");
                    String mp3Lyric = groupObject.getString("mp3_lyrics");
                    // getBoolean accepts a JSON boolean or the strings "true" and "false"; any
                    // other value throws and ends the whole parse with "0".
                    Boolean mp3Favourite = groupObject.getBoolean("is_favourite");
                    // The Song constructor takes the title after the two thumbnail URLs, not in
                    // the order the fields are read, so any change to Song must keep this argument
                    // order.
                    Song song = new Song(songId, categoryId, categoryName, artistName, mp3Url, mp3BUrl_Final, mp3SUrl_Final, songTitle, mp3Description, mp3TotalRate, mp3AvgRate, mp3Views, mp3Download, mp3Lyric, mp3Favourite);
                    items.add(song);
                }
                // Banner takes the image URL before the sort info, which is the reverse of the
                // order in which they are read above.
                Banner a = new Banner(bid, bannerTitle, bannerImageUrl, bannerSortInfo, totalSongs, items);
                banners.add(a);
            }

            // getJSONArray throws when a section key is missing, which ends parsing, while an
            // empty array just leaves that list empty and parsing continues.
            JSONArray genreArr = mainJson.getJSONArray("genres");
            for (int i = 0; i < genreArr.length(); i++) {
                JSONObject jsonObject = genreArr.getJSONObject(i);
                String genId = jsonObject.getString("genre_id");
                String genName = jsonObject.getString("genre_title");
                String genImg = jsonObject.getString("genre_image_thumb");
                Genre gen = new Genre(genId, genName, genImg);
                genres.add(gen);
            }

            JSONArray countryArr = mainJson.getJSONArray("country_list");
            for (int i = 0; i < countryArr.length(); i++) {
                JSONObject jsonObject = countryArr.getJSONObject(i);
                String idCountry = jsonObject.getString("id");
                String countryName = jsonObject.getString("country_name");
                String countryImg = jsonObject.getString("country_image_thumb");
                Country country = new Country(idCountry, countryName, countryImg);
                countries.add(country);
            }

            JSONArray listArtist = mainJson.getJSONArray("latest_artist");
            for (int i = 0; i < listArtist.length(); i++) {
                JSONObject jsonObject = listArtist.getJSONObject(i);
                String idArtist = jsonObject.getString("id");
                String artistName = jsonObject.getString("artist_name");
                String artistImgLarge = jsonObject.getString("artist_image");
                String artistImgThumb = jsonObject.getString("artist_image_thumb");
                Artist artist = new Artist(idArtist, artistName, artistImgLarge, artistImgThumb);
                artists.add(artist);
            }

            JSONArray listPlaylist = mainJson.getJSONArray("playlist");
            for (int i = 0; i < listPlaylist.length(); i++) {
                JSONObject jsonObject = listPlaylist.getJSONObject(i);
                String idPlaylist = jsonObject.getString("pid");
                String playlistName = jsonObject.getString("playlist_name");
                String playlistImgLarge = jsonObject.getString("playlist_image");
                String playlistImgThumb = jsonObject.getString("playlist_image_thumb");
                Playlist playlist = new Playlist(idPlaylist, playlistName, playlistImgLarge, playlistImgThumb);
                playlists.add(playlist);
            }

            JSONArray appList = mainJson.getJSONArray("more_apps");
            for (int i = 0; i < appList.length(); i++) {
                JSONObject jsonObject = appList.getJSONObject(i);
                String appId = jsonObject.getString("id");
                String appTitle = jsonObject.getString("app_title");
                String appUrl = jsonObject.getString("app_url");
                String appImgLarge = jsonObject.getString("app_image");
                String appImgThumb = jsonObject.getString("app_image_thumb");
                MoreApp app = new MoreApp(appId, appTitle, appUrl, appImgLarge, appImgThumb);
                moreApps.add(app);
            }

            JSONArray albumList = mainJson.getJSONArray("latest_album");
            for (int i = 0; i < albumList.length(); i++) {

                JSONObject jsonObject = albumList.getJSONObject(i);
                String albumId = jsonObject.getString("aid");
                String albumName = jsonObject.getString("album_name");
                String albumImgLarge = jsonObject.getString("album_image");
                String albumImgThumb = jsonObject.getString("album_image_thumb");
                Album album = new Album(albumId, albumName, albumImgLarge, albumImgThumb);
                albums.add(album);
            }

            // Trending songs use the same fields and the same space encoding as the songs inside
            // banners.
            JSONArray songList = mainJson.getJSONArray("trending_songs");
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
                String mp3BUrl_Final = mp3BUrl.replace(" ", "%20");
                String mp3SUrl = jsonObject.getString("mp3_thumbnail_s");
                String mp3SUrl_Final = mp3SUrl.replace(" ", "%20");

                String mp3TotalRate = jsonObject.getString("total_rate");
                String mp3AvgRate = jsonObject.getString("rate_avg");
                String mp3Views = jsonObject.getString("total_views");
                String mp3Download = jsonObject.getString("total_download");
                String mp3Lyric = jsonObject.getString("mp3_lyrics");
                Boolean mp3Favourite = jsonObject.getBoolean("is_favourite");
                Song song = new Song(songId, categoryId, categoryName, artistName, mp3Url, mp3BUrl_Final, mp3SUrl_Final, songTitle, mp3Description, mp3TotalRate, mp3AvgRate, mp3Views, mp3Download, mp3Lyric, mp3Favourite);
                songs.add(song);
            }
            // "1" is reached only after all eight sections have been parsed without an exception.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This point is reached only through the catch, and the lists keep whatever was added
        // before the failure.
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // This runs on the UI thread, and the lists are passed in a different order from the one
        // in which they are parsed, so listener implementations must follow this parameter order.
        listener.onHomeLoaded(result, banners, albums, artists, playlists, songs, countries, genres, moreApps);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // The listener is notified on the UI thread before the background request starts.
        listener.onStart();
        super.onPreExecute();
    }
}
