/*
 * Two callbacks for a category list load: one at start, one with the outcome strings, the
 * categories and the total count.
 */
package listeners;

import java.util.ArrayList;
import model.Category;

/**
 * Receives a list task's rows, status and record count.
 */
public interface CategoryListener {
    void onStart();

    void onResult(String success, String status, String message, ArrayList<Category> items, int totalRecords);
}
