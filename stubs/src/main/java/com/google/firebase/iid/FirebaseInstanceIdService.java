// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid, old API),
// which no registry reachable from this build serves. Without Firebase no token is refreshed,
// so onTokenRefresh is only called by whoever calls it directly.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the instance ID token is updated. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
