package com.DalveFen.Screens.models;

import android.content.Context;
import android.os.Handler;

import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.interfaces.OnSyncListener;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;

import java.util.Map;

/**
 * The Class SyncHandler is used sync all the database to server.
 */
public class SyncHandler implements OnRequestListener {

    /** The TAG. */
    private static final String TAG = "SyncHandler";

    /** The refresh time interval. */
    private static final int REFRESH_TIME_INTERVAL = 5000;

    /** The sync handler. */
    private static SyncHandler syncHandler;

    /** The Session manager . */
    private final SessionManager sessionManager;

    /** The isPause check is sync is paused. */
    private boolean isPause = false;

    /** The is sync progress check is sync is in progess. */
    private boolean isSyncInProgress = false;

    /** The on sync listener. */
    private OnSyncListener listener;

    /** The runnable instance will run sync task. */
    private final Runnable runnableSync = new Runnable() {
        @Override
        public void run() {
            if (!SyncHandler.this.isPause && !SyncHandler.this.isSyncInProgress) {
                SyncHandler.this.isSyncInProgress = true;
                if (SyncHandler.this.listener != null) {
                    SyncHandler.this.listener.onSyncStart();
                }
            }
            SyncHandler.this.handler.postDelayed(this, REFRESH_TIME_INTERVAL);
        }
    };

    /** The RequestMaker. */
    private RequestMaker requestMaker;

    /** The handler. */
    private final Handler handler;

    /**
     * Instantiates a new SyncHandler.
     *
     * @param context
     *            the application context
     */
    private SyncHandler(Context context) {
        this.handler = new Handler();
        this.requestMaker = RequestMaker.getInstance();
        this.requestMaker.setRequestListener(SyncHandler.this);
        this.sessionManager = SessionManager.getInstance();
    }

    /**
     * get Instance of SyncHandler
     *
     * @param context
     *            the application context
     * @return the SyncHandler instance
     */
    public static SyncHandler getInstance(Context context) {
        if (syncHandler == null) {
            syncHandler = new SyncHandler(context);
        }
        return syncHandler;
    }

    /**
     * Sets the OnSyncListener
     *
     * @param listener
     *            the instance of the class which implements the interface OnSyncListener.
     */
    public void setOnSyncListener(OnSyncListener listener) {
        this.listener = listener;
    }



    /**
     * start the Sync.
     */
    public void startSync() {
        if (!this.isSyncInProgress) {
            Logger.i("TAG", "Start Sync...");
            stopSync();
            this.handler.post(this.runnableSync);
        }
    }

    /**
     * restart the Sync.
     */
    public void restartSync() {
        Logger.i("TAG", "Re Start Sync...");
        stopSync();
        this.handler.postDelayed(this.runnableSync, 2500);
    }

    /**
     * stop the sync.
     */
    public void stopSync() {
        this.isPause = false;
        this.isSyncInProgress = false;
        this.handler.removeCallbacks(this.runnableSync);
    }




    /** {@inheritDoc} */
    @Override
    public void onPreRequest(String tag) {
        Logger.d("", "" + tag);
    }

    /** {@inheritDoc} */
    @Override
    public void onResponse(String tag, String data, Map<String, Object> info) {
        this.isSyncInProgress = false;
        Logger.e(TAG, "" + data);
    }

    /** {@inheritDoc} */
    @Override
    public void onError(String tag, Exception error, Map<String, Object> info) {
        this.isSyncInProgress = false;
    }

}
