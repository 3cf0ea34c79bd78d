// Stand-in for the JPush client's JPushInterface (a push service): no push connection is made, so
// the device never gets a registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /**
     * Ignores the flag; JPush's setDebugMode switches its debug logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** Empty: the device is not registered with the push service. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
