/*
 * Maps a region code to a fixed bounding Rect, creating a new Rect on each call.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Rect;

public class MapBounds {

    public static Rect getBoundsForRegion(int region) {

        Rect bound;
        switch (region) {
            case 1:
                bound = new Rect(38968506, 4000000, 147822590, 53558348);// 全国显示范围
                break;
            case 2:
                bound = new Rect(-165000000, -35000000, 165000000, 65000000);
                break;
            // Any code other than 1 or 2 falls back to the same rectangle as region 2.
            default:
                bound = new Rect(-165000000, -35000000, 165000000, 65000000);
                break;
        }

        return bound;
    }
}
