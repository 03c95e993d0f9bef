package com.DalveFen.Screens.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.DalveFen.Screens.BaseApplication;

public class SyncUtils {
    public static final long SECONDS_PER_MINUTE = 60L;
    public static final long SYNC_INTERVAL_IN_MINUTES = 60L;
    /**
     * In seconds, as addPeriodicSync expects: 60 × 60 = 3600, i.e. hourly.
     */
    public static final long SYNC_INTERVAL =
            SYNC_INTERVAL_IN_MINUTES *
                    SECONDS_PER_MINUTE;

    /**
     * Sync requests and periodic syncs are registered against this authority string.
     */
    public static final String AUTHORITY = "com.DalveFen.Screens.providers";
    private static final String PREF_SETUP_COMPLETE = "setup_complete";

    public static void CreateSyncAccount(Context context) {
        // Create account, if it's missing. (Either first run, or user has deleted account.)
        boolean newAccount = false;

        // Uses the package name plus "_preferences", the same file as the default shared
        // preferences.
        boolean setupComplete = BaseApplication.applicationContext.getSharedPreferences(
                BaseApplication.applicationContext.getPackageName() + "_preferences",
                Context.MODE_PRIVATE).getBoolean(PREF_SETUP_COMPLETE, false);

        // Get an instance of the Android account manager
        Account account = AuthenticatorService.GetAccount();
        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists, so sync registration
        // runs only when the account is first added.
        if (accountManager != null && account != null
                && accountManager.addAccountExplicitly(account, null, null)) {
            // Inform the system that this account supports sync
            ContentResolver.setIsSyncable(account, AUTHORITY, 1);
            // Inform the system that this account is eligible for auto sync when the network is up
            ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.
            ContentResolver.addPeriodicSync(
                    account, AUTHORITY, Bundle.EMPTY, SYNC_INTERVAL);

            newAccount = true;
        }

        // Mark setup as complete if a new account was added or setup was never recorded.
        // (Note that it's possible to clear app data WITHOUT affecting
        // the account list, so we need to check both.)

        if(newAccount || !setupComplete) {
            BaseApplication.applicationContext.getSharedPreferences(
                    BaseApplication.applicationContext.getPackageName() + "_preferences",
                    Context.MODE_PRIVATE).edit().putBoolean(PREF_SETUP_COMPLETE, true).apply();
        }

    }

    /**
     * Goes through the system sync framework, separately from SyncEngine's own polling.
     */
    public static  void TriggerRefresh() {
        Bundle b = new Bundle();
        // Disable sync backoff and ignore sync preferences. In other words...perform sync NOW!
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // Asks the framework to run this sync ahead of queued syncs instead of waiting for its
        // schedule.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                AuthenticatorService.GetAccount(),      // Sync account
                AUTHORITY,                              // Content authority
                b);                                     // Extras
    }

}
