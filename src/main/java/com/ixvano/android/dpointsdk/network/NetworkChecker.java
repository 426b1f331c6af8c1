/*
 * Asks the ConnectivityManager for the active network and reports whether that network is
 * connected.
 */
package com.ixvano.android.dpointsdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkChecker {
    public boolean isNetworkAvailable(Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and no active network both count as offline.
        final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
