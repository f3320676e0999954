// Stand-in for Firebase Auth's FirebaseUser (the SDK is not available here): just a user id.
package com.google.firebase.auth;

/**
 * Concrete here; Firebase's FirebaseUser is abstract.
 */
public class FirebaseUser {

    private final String uid;

    public FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
