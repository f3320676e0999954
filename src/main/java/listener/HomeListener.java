/*
 * Callback for the home load: a start notice and one call carrying the success flag and every home
 * section as lists, of which MainActivity uses only albums, genres and songs.
 */
package listener;

import java.util.ArrayList;
import model.Album;
import model.Artist;
import model.Banner;
import model.Country;
import model.Genre;
import model.MoreApp;
import model.Playlist;
import model.Song;

/**
 * Receives HomeLoadTask's sections.
 */
public interface HomeListener {
    void onStart();

    void onHomeLoaded(String success, ArrayList<Banner> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Playlist> playlists, ArrayList<Song> songs, ArrayList<Country> countries, ArrayList<Genre> genres, ArrayList<MoreApp> moreApps);
}
