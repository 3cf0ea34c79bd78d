// Stand-in for the Tencent map engine's native library loader. The map's native library is not
// part of this build: loading it fails, which is logged, and the engine then stays without a
// native side (JNI's stand-in reports that on init).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;

public class NativeLoader {
    public static void loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
        } catch (Throwable t) {
            Logger.log("native library " + name + " not loaded: " + t.getMessage());
        }
    }
}
