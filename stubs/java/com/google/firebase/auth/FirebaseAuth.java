// Stand-in for Firebase Auth (the SDK is not available here): one shared instance with no
// signed-in user until a test or the app's start sets one, as the SDK would after a sign-in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * This sets the user at once and returns nothing, while Firebase's updateCurrentUser returns a
     * Task that completes later.
     */
    public synchronized void updateCurrentUser(FirebaseUser user) {
        currentUser = user;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
