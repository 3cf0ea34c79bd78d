// Stand-in for the Tencent map SDK's key state: the SDK key (setting map.sdk.key), where its
// daily check is asked (setting map.sdk.verify.url; by default this machine, where no check
// server answers) and the check's result. The check is the map's licence check: nothing here
// answers it; it passes only when that server says the key is good.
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
        return System.getProperty("map.sdk.verify.url", "http://127.0.0.1:1/map/verify") + "?key="
                + (key == null ? "" : key);
    }
}
