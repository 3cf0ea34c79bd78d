// Stand-in for the Tencent map engine's texture name source: the bitmaps and icon names the
// engine asks for; labels are optional (none by default).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;

public interface TextureNameSource {
    Bitmap getBitmap(String name);

    String getIconName(GeoPoint point);

    default String getLabel(GeoPoint point) {
        return null;
    }
}
