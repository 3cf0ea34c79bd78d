/*
 * Static helpers with no shared state. Several names are plain aliases that each delegate to one
 * method, so changing a base method such as getVersionName changes every alias built on it. The
 * version lookups go through getPackageInfo, which reads this app's own package record on every
 * call.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The app's and the device's identity: package, process, version, system; and the phone call.
 * The version and system texts go out as the app_version, system_version and system_type query
 * parameters.
 */
public class AppUtil {

    /**
     * The name of the process with this pid, from /proc; null when it can't be read.
     */
    public static String getProcessName(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            // cmdline holds the arguments separated by NUL bytes, and readLine stops only at a
            // line break. trim drops the trailing NULs because they sort below the space
            // character.
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The app's main process is named after its package.
     */
    public static String getPackageProcessName(Context context) {
        return getPackageName(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppPackageName(Context context) {
        return getPackageName(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 here and the empty string in getVersionName are the fallbacks used when the package
        // record can't be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String appVersion(Context context) {
        return getAppVersion(context);
    }

    /**
     * Android's version, e.g. "9".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String systemVersion() {
        return getSystemVersion();
    }

    /**
     * The device model, e.g. "Pixel 3"; it may hold spaces.
     */
    public static String getSystemType() {
        return Build.MODEL;
    }

    public static String systemType() {
        return getSystemType();
    }

    /**
     * Calls the number at once; the caller has checked the CALL_PHONE permission.
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // Needed when the context is not an Activity, such as the application context, which can't
        // start an activity inside an existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 ask for the basic record only, which already holds versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
