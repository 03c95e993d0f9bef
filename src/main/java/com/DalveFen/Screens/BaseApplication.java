package com.DalveFen.Screens;

import android.app.Application;
import android.content.Context;

import com.DalveFen.Screens.support.NetworkUtility;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the app-wide context, the network state helper and the Volley queue.
 */
public class BaseApplication extends Application {

    public static Context applicationContext;
    public static NetworkUtility networkUtility;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        networkUtility = new NetworkUtility();
        requestQueue = null;
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext);
        }
        return requestQueue;
    }
}
