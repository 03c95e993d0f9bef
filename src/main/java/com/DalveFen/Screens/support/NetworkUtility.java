/*
 * Reports whether the device has an active network connection and declares network-type constants.
 * On API 23 and later it checks the active Network's capabilities for Wi-Fi, cellular, Ethernet or
 * Bluetooth transport. On older versions it asks whether the active NetworkInfo is connected. The
 * no-argument overload uses the application context.
 */
package com.DalveFen.Screens.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.DalveFen.Screens.BaseApplication;

public class NetworkUtility {

    /**
     * Nothing in this class reads or writes this flag; any use of it is up to callers.
     */
    public boolean isErrorAlertAlreadyShown;

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connMgr.getActiveNetwork();
            // No active network means false. Null capabilities, or capabilities listing none of
            // the four transports, also mean false.
            if (network == null) {
                return false;
            } else {
                NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(network);
                return networkCapabilities != null &&
                        (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
            }
        } else {
            // Before API 23 the connection state comes from the older NetworkInfo call; a null
            // result means no connection.
            NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    public boolean isNetworkConnected() {
        return isNetworkConnected(BaseApplication.applicationContext);
    }

    public static final int TYPE_NONE = -1;

    /**
     * Fixed at TYPE_NONE and final, so getNetworkType always returns -1 whatever the actual
     * connection.
     */
    private static final int networkType = TYPE_NONE;


    /**
     * Mobile data Network Type
     */
    public static final int TYPE_MOBILE = 0;
    /**
     * MMS Network Type
     */

    public static final int TYPE_MOBILE_MMS = 2;
    /**
     * SUPL Network Type
     */

    public static final int TYPE_MOBILE_SUPL = 3;
    /**
     * DUN Network Type
     */
    public static final int TYPE_MOBILE_DUN = 4;
    /**
     * HIPRI Network Type
     */
    public static final int TYPE_MOBILE_HIPRI = 5;
    /**
     * WiMAX Network Type
     */
    public static final int TYPE_WIMAX = 6;
    /**
     * BLUETOOTH Network Type
     */
    public static final int TYPE_BLUETOOTH = 7;
    /**
     * Ethernet Network Type
     */
    public static final int TYPE_ETHERNET = 8;
    /**
     * MOBILE_FOTA  Network Type
     */
    public static final int TYPE_MOBILE_FOTA = 9;
    /**
     * MOBILE_IMS  Network Type
     */
    public static final int TYPE_MOBILE_IMS = 10;
    /**
     * MOBILE_CBS  Network Type
     */
    public static final int TYPE_MOBILE_CBS = 11;

    public static int getNetworkType(){
        return networkType;
    }
    /**
     * Wi-Fi (802.11) network
     */
    public static final int TYPE_WIFI = 1;

}
