// Stand-in for the Tencent map engine's struct equality helpers (arrays by content).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.Arrays;

public class JceUtil {
    public static boolean equals(int a, int b) {
        return a == b;
    }

    public static boolean equals(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a == null ? b == null : a.equals(b);
    }
}
