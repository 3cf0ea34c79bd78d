// Stand-in for the Tencent map engine's host helper.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class HostUtils {
    public static boolean isEmpty(String host) {
        return host == null || host.trim().length() == 0;
    }
}
