/*
 * Two callbacks for an app list load: one at start, one with the outcome strings, the app items
 * and the total count.
 */
package listeners;

import java.util.ArrayList;
import model.AppItem;

/**
 * Receives a list task's rows, status and record count.
 */
public interface AppListener {
    void onStart();

    void onResult(String success, String status, String message, ArrayList<AppItem> items, int totalRecords);
}
