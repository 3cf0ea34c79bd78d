// Stand-in for the Tencent map engine's tile request: a tile's x, y and zoom, and the bitmap
// fetched for it.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;

public class TileRequest {
    private final int x, y, z;
    private volatile Bitmap bitmap;

    public TileRequest(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
