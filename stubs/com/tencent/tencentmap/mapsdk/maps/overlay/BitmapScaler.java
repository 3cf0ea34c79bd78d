// Stand-in for the Tencent map engine's bitmap helpers: text drawn into a bitmap, a bitmap
// placed at the top left of a larger one (GL textures need power-of-two sides; the texture
// coordinates take only the image's part), and content keys for the texture cache.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Arrays;

public class BitmapScaler {
    /** The text in black on a transparent bitmap just big enough; null for no text. */
    public static Bitmap createTextBitmap(String text, int textSize) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bitmap = MapUtils.createBitmap(Math.max(1, bounds.width()), Math.max(1, bounds.height()),
                Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            new Canvas(bitmap).drawText(text, -bounds.left, -bounds.top, paint);
        }
        return bitmap;
    }

    /** A width x height bitmap with the given one at its top left; null when there is no memory. */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        Bitmap result = MapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (result != null) {
            result.eraseColor(Color.TRANSPARENT);
            new Canvas(result).drawBitmap(bitmap, 0, 0, null);
        }
        return result;
    }

    /** A key that is the same for bitmaps of the same size and pixels. */
    public static String getBitmapKey(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return "bitmap_" + bitmap.getWidth() + "x" + bitmap.getHeight() + "_" + Integer.toHexString(Arrays.hashCode(pixels));
    }

    public static String getBitmapId(Bitmap bitmap) {
        return getBitmapKey(bitmap);
    }
}
