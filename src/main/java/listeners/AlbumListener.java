/*
 * Two callbacks for an album list load: one at start, one with the outcome strings, the albums and
 * the total count.
 */
package listeners;

import java.util.ArrayList;
import model.Album;

/**
 * Receives a list task's rows, status and record count.
 */
public interface AlbumListener {
    void onStart();

    void onResult(String success, String status, String message, ArrayList<Album> items, int totalRecords);
}
