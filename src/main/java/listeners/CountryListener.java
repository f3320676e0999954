/*
 * Two callbacks for a country list load: one at start, one with the outcome strings, the countries
 * and the total count.
 */
package listeners;

import java.util.ArrayList;
import model.Country;

/**
 * Receives a list task's rows, status and record count.
 */
public interface CountryListener {
    void onStart();

    void onResult(String success, String status, String message, ArrayList<Country> items, int totalRecords);
}
