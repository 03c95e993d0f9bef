package com.DalveFen.Screens.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.DalveFen.Screens.support.Logger;

/**
 * Service that hands the account authenticator to the system, so that the sync framework has an
 * account to run {@link SyncAdapter} for (see res/xml/authenticator.xml and res/xml/syncadapter.xml).
 * The account is local only: the server session itself is kept by SessionManager.
 */
public class AuthenticatorService extends Service {

    private static final String TAG = AuthenticatorService.class.getSimpleName();

    /** Account type, as in res/xml/authenticator.xml and res/xml/syncadapter.xml. */
    private static final String ACCOUNT_TYPE = "com.DalveFen.Screens.account";

    /** Name of the one sync account of the app. */
    private static final String ACCOUNT_NAME = "sync";

    private Authenticator authenticator;

    /**
     * Gets the account the sync adapter runs for.
     *
     * @return the sync account
     */
    public static Account GetAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "Authenticator Service created");
        authenticator = new Authenticator(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "Authenticator Service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    /**
     * Authenticator of the local sync account: it has no credentials of its own, so every
     * request about tokens or credentials is refused.
     */
    public static class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
                throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
