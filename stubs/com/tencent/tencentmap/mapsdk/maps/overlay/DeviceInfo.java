// Stand-in for the Tencent map engine's device information: screen density in dpi and the
// OpenGL ES major version the device reports.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public class DeviceInfo {
    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getGlVersion(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = manager == null ? null : manager.getDeviceConfigurationInfo();
        return info == null ? 1 : info.reqGlEsVersion >> 16;
    }
}
