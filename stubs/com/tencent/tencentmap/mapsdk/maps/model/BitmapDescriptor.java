// Stand-in for the Tencent map SDK's BitmapDescriptor: names a marker image (bitmap, resource or
// asset); the TencentMap stand-in never decodes it, the overlay code reads it through its
// BitmapFormatter.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Bitmap;

import com.tencent.tencentmap.mapsdk.maps.overlay.BitmapFormatter;

public class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final String assetName;

    BitmapDescriptor(Bitmap bitmap, int resourceId, String assetName) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.assetName = assetName;
    }

    public BitmapFormatter getFormater() {
        return new BitmapFormatter(bitmap, resourceId, assetName);
    }
}
