// Stand-in for the Tencent map engine's string helper.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
