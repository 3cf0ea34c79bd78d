// Stand-in for the Tencent map engine's line texture keys: a colour list becomes a strip texture
// (one pixel per colour) kept under a key that names the colours, for the engine to ask for.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyGenerator {
    private static final Map<String, Bitmap> textures = new ConcurrentHashMap<String, Bitmap>();

    /** The key of the colours' strip texture, made on first use; null for no colours. */
    public static String generate(int[] colors) {
        if (colors == null || colors.length == 0) {
            return null;
        }
        StringBuilder key = new StringBuilder("color_texture");
        for (int color : colors) {
            key.append('_').append(Integer.toHexString(color));
        }
        String name = key.toString();
        if (!textures.containsKey(name)) {
            Bitmap strip = MapUtils.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
            if (strip != null) {
                strip.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
                textures.put(name, strip);
            }
        }
        return name;
    }

    public static boolean hasBitmap(String key) {
        return key != null && textures.containsKey(key);
    }

    public static Bitmap getBitmap(String key) {
        return key == null ? null : textures.get(key);
    }
}
