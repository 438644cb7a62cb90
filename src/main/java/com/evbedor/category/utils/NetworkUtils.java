/*
 * Reads the active network from ConnectivityManager and maps it to 0, 1 or 2; HttpRequestUtil.get
 * skips its request and calls onNoNetwork when the result is 0.
 */
package com.evbedor.category.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connection as a number: 0 none, 1 Wi-Fi, 2 any other connected network.
 */
public class NetworkUtils {

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static int getNetworkState(Context context) {
        return getNetworkType(context);
    }
}
