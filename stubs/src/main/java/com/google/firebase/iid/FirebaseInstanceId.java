// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid, old API), which no
// registry reachable from this build serves. Without Firebase no token is ever issued, so
// getToken() answers null, as Firebase does while no token is available.
package com.google.firebase.iid;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** @return the registration token, or null while none is available. */
    public String getToken() {
        return null;
    }
}
