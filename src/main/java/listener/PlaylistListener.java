/*
 * Two callbacks for a playlist load: one at start, one with the outcome strings, the playlists and
 * the record total.
 */
package listener;

import java.util.ArrayList;
import model.Playlist;

/**
 * Receives PlaylistLoadTask's playlists.
 */
public interface PlaylistListener {
    void onStart();

    void onPlaylistLoaded(String success, String status, String message, ArrayList<Playlist> playlists, int totalRecords);
}
