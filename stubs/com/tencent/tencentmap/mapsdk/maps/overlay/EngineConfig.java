// Stand-in for the Tencent map engine's folders: where map data, configuration and caches live.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class EngineConfig {
    private final String dataPath;
    private final String configPath;
    private final String cachePath;

    public EngineConfig(String dataPath, String configPath, String cachePath) {
        this.dataPath = dataPath;
        this.configPath = configPath;
        this.cachePath = cachePath;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getConfigPath() {
        return configPath;
    }

    public String getCachePath() {
        return cachePath;
    }
}
