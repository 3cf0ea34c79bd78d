// Stand-in for the Tencent map engine's log settings: the level below which Logger is quiet.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class LogSettings {
    private final int logLevel;

    public LogSettings(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
