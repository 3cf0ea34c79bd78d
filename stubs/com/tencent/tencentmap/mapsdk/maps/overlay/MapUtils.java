// Stand-in for the Tencent map engine's helpers: point conversion (microdegrees), bitmaps, GL
// colours, the app's manifest settings and the streams the engine reads its files from (a file
// under the app's files folder, an asset, a raw resource).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MapUtils {
    /** Manifest meta-data: "false" turns the config updates off. */
    public static final String KEY_ENABLED = "TencentMapConfigUpdate";
    /** Manifest meta-data: suffix of the config cache file name. */
    public static final String KEY_CACHE_SUFFIX = "TencentMapCacheSuffix";
    /** Manifest meta-data: suffix of the config names asked for. */
    public static final String KEY_CONFIG_SUFFIX = "TencentMapConfigSuffix";
    /** Asset drawn at the device's location. */
    public static final String MY_LOCATION_ICON = "location_marker.png";

    public static GeoPoint toGeoPoint(LatLng latLng) {
        return latLng == null ? null
                : new GeoPoint((int) (latLng.latitude * 1e6), (int) (latLng.longitude * 1e6));
    }

    public static GeoPoint fromLatLng(LatLng latLng) {
        return toGeoPoint(latLng);
    }

    public static LatLng toLatLng(GeoPoint point) {
        return point == null ? null : new LatLng(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
    }

    /** A blank bitmap, or null when there is no memory for it. */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** A colour channel (0-255) as GL takes it (0-1). */
    public static float colorToFloat(int channel) {
        return channel / 255f;
    }

    public static float toGLColor(int channel) {
        return colorToFloat(channel);
    }

    /** A meta-data string of the app's manifest; "" when there is none. */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUserAgent() {
        return "androidsdk";
    }

    /** The query naming who asks, added to config URLs. */
    public static String buildUrlSuffix(String caller) {
        try {
            return "?caller=" + URLEncoder.encode(caller, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** A file in the app's files folder; null when there is none. */
    public static InputStream openPreferredStream(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try {
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** An asset of the app; null when there is none. */
    public static InputStream openStream(Context context, String name) {
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    public static InputStream openFile(Context context, String name) {
        return openStream(context, name);
    }

    /** A raw resource named as the file without its extension; null when there is none. */
    public static InputStream openFallbackStream(Context context, String name) {
        int dot = name.lastIndexOf('.');
        int id = context.getResources().getIdentifier(dot < 0 ? name : name.substring(0, dot), "raw",
                context.getPackageName());
        return id == 0 ? null : context.getResources().openRawResource(id);
    }
}
