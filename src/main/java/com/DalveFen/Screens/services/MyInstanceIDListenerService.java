/*
 * Handles Firebase instance ID token refreshes. On each refresh it gets the current token, logs
 * that a token arrived, and saves the token through the SessionManager singleton so other code can
 * read it later.
 */
package com.DalveFen.Screens.services;

import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    /**
     * Built from the runtime class's simple name, so log lines carry the real class name.
     */
    private final String TAG = this.getClass().getSimpleName();
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
        storeRegIdInPref(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // Only the fact that a token arrived is logged, not the token itself.
        Logger.d(TAG, "Refreshed token received");
    }

    private void storeRegIdInPref(String token) {
        SessionManager.getInstance().setDeviceToken(token);
    }
}
