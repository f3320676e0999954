// Stand-in for the Facebook SDK's AccessToken (the SDK is not available here): there is no
// current token until a test or the app's start sets one, as the SDK would after a sign-in.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Sets (or, with null, clears) the signed-in session. */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // Kept only in memory here; the Facebook SDK also caches it and broadcasts the change.
        currentAccessToken = accessToken;
    }
}
