/*
 * Two callbacks for a request that returns nothing more than its three outcome strings.
 */
package listeners;

/**
 * Receives a status task's outcome.
 */
public interface ResultListener {
    void onStart();

    void onResult(String success, String status, String message);
}
