// Stand-in for the Tencent map engine's tile cache: tile bitmaps kept in memory by tile key
// (a copy goes in and a copy comes out, as tiles recycle theirs).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TileCache {
    private static final TileCache instance = new TileCache();

    private final Map<String, Bitmap> tiles = new ConcurrentHashMap<String, Bitmap>();

    public static TileCache getInstance() {
        return instance;
    }

    public void put(FadingTile tile, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            tiles.put(tile.key(), bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    /** Gives the tile its cached bitmap; false when there is none. */
    public boolean loadTile(FadingTile tile) {
        Bitmap cached = tiles.get(tile.key());
        if (cached == null) {
            return false;
        }
        tile.setBitmap(cached.copy(Bitmap.Config.ARGB_8888, false));
        return true;
    }

    public void clear() {
        tiles.clear();
    }
}
