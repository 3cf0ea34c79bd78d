// Stand-in for the Tencent map engine's process-wide settings object.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class ConfigSettings {
    private static final ConfigSettings instance = new ConfigSettings();

    public static ConfigSettings getInstance() {
        return instance;
    }
}
