// Stand-in for the Tencent map SDK's BitmapDescriptor: names a marker image (bitmap, resource or
// asset); the map is not rendered, so the image is never decoded.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final String assetName;

    BitmapDescriptor(Bitmap bitmap, int resourceId, String assetName) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.assetName = assetName;
    }
}
