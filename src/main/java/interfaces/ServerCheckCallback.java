/*
 * ServerCheckTask calls onStart from onPreExecute and onResult from onPostExecute, both on the
 * main thread.
 */
package interfaces;

/**
 * Receives ServerCheckTask's outcome: success, the package answer ("-1" unauthorized, "-2" blocked) and the message.
 */
public interface ServerCheckCallback {
    void onStart();

    void onResult(String success, String packageStatus, String message);
}
