/*
 * Keeps the map SDK's stored settings and cache locations in one object for the whole process.
 * Version numbers for map style configs and four kinds of POI icon resources, plus a last-check
 * timestamp, live in a private SharedPreferences file. Their keys are a fixed prefix plus the
 * caller's style name or host. Cache directories are fixed once, in the constructor. The render
 * and satellite caches go under a storage root chosen by permissions and free space, and the
 * config directory always goes under the app's internal files directory.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class MapConfigStore {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile MapConfigStore instance = null;

    private SharedPreferences prefs = null;

    private String renderCacheDir = null;
    private String satCacheDir;
    private String configDir = null;

    public static MapConfigStore getInstance(Context context) {
        if (instance == null) {
            synchronized (MapConfigStore.class) {
                if (instance == null) {
                    // The application context is kept, not the caller's, so holding this object
                    // does not hold on to an Activity. The first caller's context fixes the
                    // preferences file and directories for the life of the process.
                    instance = new MapConfigStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private MapConfigStore(Context context) {
        prefs = context.getSharedPreferences("com.tencent.tencentmap.mapsdk.maps.offlinemap",
                Context.MODE_PRIVATE);
        // The storage root is chosen once; later changes in permissions or free space do not move
        // the cache paths.
        String sdCardPath = resolveStorageDir(context);
        renderCacheDir = sdCardPath + "/tencentmapsdk/data/v3/render/";
        satCacheDir = sdCardPath + "/tencentmapsdk/data/sat/";
        configDir = context.getFilesDir().getAbsolutePath() + "/config/";
    }

    /**
     * 获取地图配置文件的版本
     *
     * @return 版本
     */
    public int getConfigVersion(String mapStyleName) {
        // Each style name gets its own key, e.g. "night" reads "mapConfigVersion_night"; a style
        // that was never stored reads 0.
        return prefs.getInt("mapConfigVersion_" + mapStyleName, 0);
    }

    /**
     * 设置地图配置文件的版本
     *
     * @param version 版本
     */
    public boolean setConfigVersion(int version, String mapStyleName) {
        // commit() writes synchronously and returns whether the write succeeded, and that result
        // is passed back to the caller.
        return prefs.edit().putInt("mapConfigVersion_" + mapStyleName, version).commit();
    }

    /**
     * 获取地图配置文件最近的检测时间
     *
     * @return 检测时间
     */
    public long getLastCheckTime() {
        // Returns 0 until a time has been stored, so on a first run the last check appears to lie
        // far in the past.
        return prefs.getLong("mapConfigLastCheckTime", 0);
    }

    /**
     * 设置地图配置文件最近的检测时间
     */
    public boolean setLastCheckTime(long time) {
        return prefs.edit().putLong("mapConfigLastCheckTime", time).commit();
    }

    /**
     * 获取poi图标资源的version
     */
    public int getPoiIconVersion(String host) {
        // The four icon kinds use separate key prefixes, so one host holds separate versions for
        // normal, navigation, satellite and dark icons, each defaulting to 0.
        return prefs.getInt("mapPoiIcon_" + host, 0);
    }

    /**
     * 设置poi图标的version
     */
    public boolean setPoiIconVersion(int version, String host) {
        return prefs.edit().putInt("mapPoiIcon_" + host, version).commit();
    }

    /**
     * 获取导航态poi图标资源的version
     */
    public int getPoiIconNaviVersion(String host) {
        return prefs.getInt("mapPoiIconNavi_" + host, 0);
    }

    /**
     * 设置导航态poi图标的version
     */
    public boolean setPoiIconNaviVersion(int version, String host) {
        return prefs.edit().putInt("mapPoiIconNavi_" + host, version).commit();
    }

    /**
     * 获取卫星态poi图标资源的version
     */
    public int getPoiIconSatVersion(String host) {
        return prefs.getInt("mapPoiIconSat_" + host, 0);
    }

    /**
     * 设置卫星态poi图标的version
     */
    public boolean setPoiIconSatVersion(int version, String host) {
        return prefs.edit().putInt("mapPoiIconSat_" + host, version).commit();
    }

    /**
     * 获取夜间poi图标资源的version
     */
    public int getPoiIconDarkVersion(String host) {
        return prefs.getInt("mapPoiIconDark_" + host, 0);
    }

    /**
     * 设置夜间poi图标的version
     */
    public boolean setPoiIconDarkVersion(int version, String host) {
        return prefs.edit().putInt("mapPoiIconDark_" + host, version).commit();
    }

    /**
     * 获取渲染缓存区地址
     */
    public String getRenderCacheDir() {
        return this.renderCacheDir;
    }

    /**
     * 获取卫星图缓存区地址
     */
    public String getSatCacheDir() {
        return this.satCacheDir;
    }

    /**
     * 获取config地址
     */
    public String getConfigDir() {
        return this.configDir;
    }

    @SuppressLint("NewApi")
    private String resolveStorageDir(Context context) {
        String storageDir;
        // External storage is a candidate only when it is mounted; on API 23 and above, both the
        // read and write runtime permissions must also be granted.
        boolean isCanUseSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // 判断有无对应的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePer = context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPer = context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            isCanUseSD = isCanUseSD & (writePer == PackageManager.PERMISSION_GRANTED) & (readPer == PackageManager.PERMISSION_GRANTED);
        }
        if (isCanUseSD) {
            storageDir = Environment.getExternalStorageDirectory().getPath();
            long sdCardFreeSize = getAvailableMegabytes(storageDir);
            // With less than 5 MB free on external storage, the internal files directory is tried
            // instead. If that also has less than 5 MB, the external path is used anyway, so a
            // path is always returned.
            if (sdCardFreeSize < 5L) {
                storageDir = context.getFilesDir().getPath();
                long internalFreeSize = getAvailableMegabytes(storageDir);
                if (internalFreeSize < 5L) {
                    storageDir = Environment.getExternalStorageDirectory().getPath();
                }
            }
        } else {
            // Without usable external storage, the internal files directory is used with no
            // free-space check.
            storageDir = context.getFilesDir().getPath();
        }
        return storageDir;
    }

    public long getAvailableMegabytes(String dir) {
        long availableMegasize = 0;
        try {
            StatFs fs = new StatFs(dir);
            long blockSize = fs.getBlockSize();
            long availableBlocks = fs.getAvailableBlocks();
            // Free space in whole MiB, truncated: 1280 free blocks of 4096 bytes give 5,242,880
            // bytes, which is 5, and that passes the 5 MB test above.
            availableMegasize = availableBlocks * blockSize / 1024 / 1024;
        } catch (Exception e) {

        }
        // If StatFs fails, the result stays 0, which the caller treats as too little space.
        return availableMegasize;
    }
}
