package com.DalveFen.Screens.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.DalveFen.Screens.support.Logger;

/**
 * Define a Service that returns an IBinder for the sync adapter class, allowing the sync adapter
 * framework to call onPerformSync().
 */
public class SyncService extends Service {

    private static final String TAG = SyncService.class.getSimpleName();

    // Storage for an instance of the sync adapter
    private static SyncAdapter sSyncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object sSyncAdapterLock = new Object();

    /*
     * The sync adapter is instantiated
     * when the service is created.
     * */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "Sync Service created");
        // Service creation can repeat, but the lock and null check keep a single adapter.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "Sync Service destroyed");
    }


    /*
     * Get the object that allows external processes
     * to call onPerformSync(). The object is created
     * in the base class code when the SyncAdapter
     * constructor is called.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before onBind, so sSyncAdapter is set here.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
