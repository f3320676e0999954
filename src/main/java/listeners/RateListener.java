/*
 * Two callbacks for a rating request: one at start, one with the outcome strings and a rate.
 */
package listeners;

/**
 * Receives a rating task's outcome and rating.
 */
public interface RateListener {
    void onStart();

    void onResult(String success, String status, String message, int rate);
}
