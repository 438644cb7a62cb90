/* Stand-in for the com.jh helper library's NetworkUtils: whether a network connection is up. */
package com.jh.net;

import android.content.Context;

public class NetworkUtils {
    public static boolean isNetworkAvaliable(Context context) {
        return NetStatus.hasNet(context);
    }
}
