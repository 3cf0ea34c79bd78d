// Stand-in for the Tencent map engine's network policy: no policy turns the system proxy off.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class NetworkPolicy {
    public static boolean isProxyDisabled() {
        return false;
    }
}
