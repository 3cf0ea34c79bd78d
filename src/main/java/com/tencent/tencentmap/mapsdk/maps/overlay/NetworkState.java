/*
 * Lazily created singleton that holds the application context and answers connectivity questions
 * through the system ConnectivityManager. init must run before the static queries are useful.
 * isWifi and isNetworkAvailable swallow any exception, including one from a missing context, and
 * report false. canUseNetwork combines the Wi-Fi check, a proxy policy flag and the system default
 * proxy host.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

public class NetworkState {

    private static NetworkState instance;
    private Context context;

    public static NetworkState getInstance() {
        if (instance == null) {
            instance = new NetworkState();
        }
        return instance;
    }

    /**
     * Only the first call takes effect, and it keeps the application context rather than ctx
     * itself.
     */
    public void init(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext();
        }
    }
    
    public static boolean isContextReady() {
        return getContext() != null;
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public static boolean isWifi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True only off Wi-Fi, with a non-empty default proxy host, and when the proxy policy flag
     * allows it or force is set.
     */
    public static boolean canUseNetwork(boolean force) {
        return !isWifi() && (!NetworkPolicy.isProxyDisabled() || force) && !HostUtils.isEmpty(Proxy.getDefaultHost());
    }

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager mgr = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeInfo = mgr.getActiveNetworkInfo();
            if (activeInfo != null) {
                return activeInfo.isAvailable();
            }

            // With no active network, any available network among all of them counts.
            NetworkInfo[] allInfos = mgr.getAllNetworkInfo();
            for (NetworkInfo info : allInfos) {
                if (info.isAvailable()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Matches the WML content-type text anywhere in the string; null gives false.
     */
    public static boolean isWapResponse(String text) {
        return text != null && text.contains("vnd.wap.wml");
    }
}
