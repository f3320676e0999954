/*
 * A start notice and a result with success, status, message, user id and name.
 */
package interfaces;

/**
 * Receives LoginTask's outcome with the user's id and name.
 */
public interface LoginCallback {
    void onStart();

    void onResult(String success, String status, String message, String userId, String name);
}
