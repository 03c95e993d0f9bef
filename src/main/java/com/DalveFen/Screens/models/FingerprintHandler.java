/*
 * Runs fingerprint authentication through FingerprintManager and passes its results on to another
 * callback. startAuth starts a scan and registers this object as the system callback. Each of the
 * four events is forwarded unchanged to the callback given to the constructor, when that callback
 * is not null. startAuth and stopAuth share the CancellationSignal, so stopAuth cancels only the
 * signal made by the latest startAuth.
 */
package com.DalveFen.Screens.models;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

/**
 * FingerprintManager exists only from API 23, so callers must check the version before they create
 * this class.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;
    private FingerprintManager.AuthenticationCallback authenticationCallback;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Context context, FingerprintManager.AuthenticationCallback authenticationCallback) {
        this.context = context;
        this.authenticationCallback = authenticationCallback;
    }

    public void startAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // The signal is made before the permission check, so stopAuth has something to cancel even
        // when no scan was started.
        cancellationSignal = new CancellationSignal();
        // Without the USE_FINGERPRINT permission the method returns quietly, and no callback is
        // ever sent to the caller.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passes flags 0 and a null Handler, so the framework picks the thread that callbacks
        // arrive on.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void stopAuth() {
        // Covers a stopAuth call made before any startAuth.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // A null callback is allowed, and events are then dropped.
        if (authenticationCallback != null) {
            authenticationCallback.onAuthenticationError(errMsgId, errString);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        if (authenticationCallback != null) {
            authenticationCallback.onAuthenticationFailed();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        if (authenticationCallback != null) {
            authenticationCallback.onAuthenticationHelp(helpMsgId, helpString);
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (authenticationCallback != null) {
            authenticationCallback.onAuthenticationSucceeded(result);
        }
    }

}
