/*
 * Two callbacks for an artist list load: one at start, one with the outcome strings, the artists
 * and the total count.
 */
package listeners;

import java.util.ArrayList;
import model.Artist;

/**
 * Receives a list task's rows, status and record count.
 */
public interface ArtistListener {
    void onStart();

    void onResult(String success, String status, String message, ArrayList<Artist> items, int totalRecords);
}
