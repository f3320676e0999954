/*
 * Two callbacks for a profile update: one at start, one with the outcome strings and the profile's
 * fields.
 */
package listener;

/**
 * Receives ProfileUpdateTask's outcome and profile.
 */
public interface ProfileListener {
    void onStart();

    void onProfileUpdate(String success, String status, String message, String userId, String name, String email, String authId);
}
