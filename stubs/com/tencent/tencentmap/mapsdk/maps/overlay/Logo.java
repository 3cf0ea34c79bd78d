// Stand-in for the Tencent map engine's logo: the screen area the logo takes (empty when none is
// shown), which the scale bar keeps clear of.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Rect;

public class Logo {
    private final Rect bounds = new Rect();

    public Rect getBounds() {
        return bounds;
    }
}
