/*
 * Polls for sync passes and launches them through a shared sync adapter. start posts a runnable
 * that calls triggerRefresh every second. triggerRefresh starts a background task only when no
 * pass is running and enough time has passed since the last completed pass. The task runs the
 * adapter's main sync, then twelve per-type syncs, and onSyncResponse counts replies until the
 * pass is done. The flags and timing fields are static, so every caller shares them.
 */
package com.DalveFen.Screens.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;

public class SyncEngine {
    private static final String TAG = SyncEngine.class.getSimpleName();
    private static SyncEngine ourInstance;

    private static SyncAdapter syncAdapter;
    /**
     * Created without a Looper argument, so it binds to the thread that builds the singleton,
     * which must have a Looper; every posted runnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private static SessionManager sessionManager;
    /**
     * While set, triggerRefresh returns at once; it is cleared by stop, by onPostExecute after a
     * stop, or by onSyncResponse reaching maxCount.
     */
    private static boolean isInProgress = false;
    private static boolean isSyncEngineRunning = false;

    public static boolean isIsInProgress() {
        return isInProgress;
    }

    public static boolean isIsSyncEngineRunning() {
        return isSyncEngineRunning;
    }

    /**
     * Starts at 10 seconds; getInstance replaces it with the session interval, converting seconds
     * to milliseconds.
     */
    private static long timeInterval = 1000 * 10;
    /**
     * Stamped only when a pass completes, so the interval is counted from completion rather than
     * from launch.
     */
    private static long lastSyncTime = 0;
    private final long timeIntervalBackground = 1000 * 90;

    private SyncEngine() {
    }

    public static SyncEngine getInstance(Context mContext) {
        if (ourInstance == null) {
            ourInstance = new SyncEngine();
            sessionManager = SessionManager.getInstance();
            timeInterval = sessionManager.getSyncIntervalTime() * 1000L;
            syncAdapter = new SyncAdapter(mContext, false);
        }
        return ourInstance;
    }

    public void start() {
        if (isSyncEngineRunning) {
            return;
        }
        isSyncEngineRunning = true;
        // The first tick comes after two seconds; the runnable then reschedules itself every
        // second.
        handler.postDelayed(runnable, 2000);
    }

    public void stop() {
        handler.removeCallbacks(runnable);
        // Unlike softStop, this clears the in-progress flag, so a later start can launch a pass
        // even if the earlier one never finished counting.
        isInProgress = false;
        isSyncEngineRunning = false;
    }

    public void softStop() {
        handler.removeCallbacks(runnable);
        isSyncEngineRunning = false;
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            triggerRefresh(false);
            handler.postDelayed(this, 1000);
        }
    };

    public void triggerRefresh(boolean force) {
        if (isInProgress) {
            return;
        }
        long currentTime = DateUtility.getCurrentTimeInMillis();
        long diffrence = currentTime - lastSyncTime;
        long fluctuate = 4000 * 10;

        // Skip the interval check on the very first sync or when forced
        if ((currentTime != diffrence) && !force) {
            // With a 30-second interval and a pass completing at 100000 ms, a tick at 125000 sees
            // 25000 and returns, while one at 130000 proceeds; a zero interval falls back to 40
            // seconds.
            if (diffrence < (timeInterval == 0 ? fluctuate : timeInterval))
                return;
        }

        Logger.d(TAG, " Prepare Called: Last Called: " + diffrence / 1000f + " sec Ago");

        currentCount = 0;
        SyncAsync s = new SyncAsync();
        s.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void triggerRefresh(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Forcing skips the interval check, but the call still returns if a pass is in
                // progress.
                triggerRefresh(true);
                handler.removeCallbacks(this);
            }
        }, delay);
    }

    /*
     * Background task started by triggerRefresh
     * */
    private static class SyncAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the calling thread before the background work, so the next tick already
            // sees the pass as running.
            isInProgress = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            syncAdapter.performSync();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // If the engine stopped during the background work, the per-type syncs are skipped and
            // the flag is cleared here instead of by the counter.
            if (!isIsSyncEngineRunning()) {
                isInProgress = false;
                return;
            }

            SessionManager sessionManager = SessionManager.getInstance();
            Logger.d(TAG, "syncFolder Called");
            syncAdapter.syncFolder(sessionManager);
            Logger.d(TAG, "syncDefaultCustomFields Called");
            syncAdapter.syncDefaultCustomFields(sessionManager);
            Logger.d(TAG, "syncVehicles Called");
            syncAdapter.syncVehicles(sessionManager);
            Logger.d(TAG, "syncServices Called");
            syncAdapter.syncServices(sessionManager);
            Logger.d(TAG, "syncFillUps Called");
            syncAdapter.syncFillUps(sessionManager);
            Logger.d(TAG, "syncReminders Called");
            syncAdapter.syncReminders(sessionManager);
            Logger.d(TAG, "syncWorkOrder Called");
            syncAdapter.syncWorkOrder(sessionManager);
            Logger.d(TAG, "syncGloveBoxes Called");
            syncAdapter.syncGloveBoxes(sessionManager);
            Logger.d(TAG, "syncNotes Called");
            syncAdapter.syncNotes(sessionManager);
            Logger.d(TAG, "syncInspectionForms Called");
            syncAdapter.syncInspectionForms(sessionManager);
            Logger.d(TAG, "syncCustomForms Called");
            syncAdapter.syncCustomForms(sessionManager);
            Logger.d(TAG, "syncFleet Called");
            syncAdapter.syncFleetForms(sessionManager);
        }
    }
    /*
     * Sync Completion Callback for call back Count
     * */

    private int currentCount;
    /**
     * Equals the number of per-type sync calls made in onPostExecute.
     */
    private int maxCount = 12;

    protected void onSyncResponse(String response) {
        currentCount++;
        Logger.d(TAG, "Sync Completed: " + response);

        // Any response at or beyond the count clears the flag and re-stamps the completion time.
        if (currentCount >= maxCount) {
            isInProgress = false;
            lastSyncTime = DateUtility.getCurrentTimeInMillis();
            Logger.d(TAG, "All Sync Done: ");
        }
    }
}
