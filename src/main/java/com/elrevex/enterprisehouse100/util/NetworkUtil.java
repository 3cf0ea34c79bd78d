/*
 * Reports connectivity by asking the system ConnectivityManager for the active network and
 * checking its state.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 判读网络是否连接上了
     *
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo ni = getActiveNetworkInfo2(context);

        // No active network (null) counts as disconnected, and both isConnected and the CONNECTED
        // state must hold.
        boolean isConnected = ni != null && ni.isConnected()
                && ni.getState() == NetworkInfo.State.CONNECTED;
        return isConnected;
    }

    /**
     * 获取当前的网络连接
     *
     * @param context
     * @return
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active.
        return connectivityManager.getActiveNetworkInfo();

    }
}
