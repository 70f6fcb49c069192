/*
 * Reports whether the device has a connected active network.
 */
package com.valtavo.videodownloader.vpn_Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class vpn_CheckInternetConnection {

    /**
     * True when the ConnectivityManager reports an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
