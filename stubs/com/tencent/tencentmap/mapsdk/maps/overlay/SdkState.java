// Stand-in for the Tencent map SDK's key state: the SDK key (setting map.sdk.key), where its
// daily check is asked and the check's result. The check is the map's licence check and its
// server can't be had: the check is asked of this machine, where nothing answers, so it always
// refuses.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class SdkState {
    public enum VerifyStatus {
        TRYING, SUCCESS, FAIL
    }

    /** Unchecked until the check server answers. */
    public static volatile VerifyStatus verifyStatus = VerifyStatus.TRYING;
    public static int lastCheckYear;
    public static int lastCheckMonth;
    public static int lastCheckDay;

    /** The SDK key; null when none is set. */
    public static String getCurrentKey() {
        return System.getProperty("map.sdk.key");
    }

    /** The URL the key's check result is read from. */
    public static String getCacheKey() {
        String key = getCurrentKey();
        return "http://127.0.0.1:1/map/verify?key="
                + (key == null ? "" : key);
    }
}
