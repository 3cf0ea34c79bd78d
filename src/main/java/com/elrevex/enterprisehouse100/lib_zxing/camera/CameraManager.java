/*
 * Keeps one shared camera object whose open flag controls both frame requests and the framing
 * rectangle. openDriver and closeDriver set the flag and drop the cached rectangle. The rectangle
 * is then computed lazily, from the static sizes as they are on the first getFramingRect after
 * opening.
 */
package com.elrevex.enterprisehouse100.lib_zxing.camera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The scanner's camera. The camera is a device, so this is a plain stand-in: it has no live
 * preview, and the frame it hands out is the picture whose file path the system property
 * "enterprise.camera.frame" names (none when unset). The scan frame the viewfinder draws is laid
 * out here from the sizes ViewfinderView reads from its attributes.
 */
public final class CameraManager {

    /** Top of the scan frame in px; -1 centres the frame vertically. */
    public static int frameTopOffset = -1;
    /**
     * The requested frame size in px, clamped to the screen; while a size is still 0 the rectangle
     * is empty.
     */
    public static int frameWidth;
    public static int frameHeight;

    /**
     * Created eagerly, so get never returns null.
     */
    private static final CameraManager cameraManager = new CameraManager();

    private boolean open;
    private Rect framingRect;

    private CameraManager() {
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver() {
        open = true;
        // Dropping the cache lets the next getFramingRect use any frame sizes set since the last
        // open.
        framingRect = null;
    }

    public void closeDriver() {
        open = false;
        framingRect = null;
    }

    /**
     * The scan frame on the screen, or null while the camera is closed.
     */
    public Rect getFramingRect() {
        if (!open) {
            return null;
        }
        if (framingRect == null) {
            // Example: a 1080×1920 screen, a 600×600 frame and no top offset give left 240, top
            // 660, right 840 and bottom 1260.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int width = Math.min(frameWidth, metrics.widthPixels);
            int height = Math.min(frameHeight, metrics.heightPixels);
            int left = (metrics.widthPixels - width) / 2;
            int top = frameTopOffset != -1 ? frameTopOffset : (metrics.heightPixels - height) / 2;
            framingRect = new Rect(left, top, left + width, top + height);
        }
        return framingRect;
    }

    /**
     * The current preview frame, or null when the camera is closed or shows nothing.
     */
    public Bitmap requestPreviewFrame() {
        // The property is read on every call, so a change applies from the next frame.
        String path = System.getProperty("enterprise.camera.frame");
        if (!open || path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
