/*
 * Two callbacks for a search: one at start, one with a success string and the song, artist and
 * album lists.
 */
package listener;

import java.util.ArrayList;
import model.Album;
import model.Artist;
import model.Song;

/**
 * Receives SearchTask's songs, artists and albums.
 */
public interface SearchListener {
    void onStart();

    void onSearchResult(String success, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
}
