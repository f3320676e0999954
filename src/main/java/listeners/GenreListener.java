/*
 * Two callbacks for a genre list load: one at start, one with the outcome strings, the genres and
 * the total count.
 */
package listeners;

import java.util.ArrayList;
import model.Genre;

/**
 * Receives a list task's rows, status and record count.
 */
public interface GenreListener {
    void onStart();

    void onResult(String success, String status, String message, ArrayList<Genre> items, int totalRecords);
}
