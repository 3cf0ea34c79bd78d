// Stand-in for the Tencent map engine's start options, given to MapEngine2.initEngine.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class EngineOptions {
    private final EngineConfig engineConfig;
    private final DrawCallback drawCallback;
    private final TextureNameSource textureNameSource;
    private final LogSettings logSettings;

    public EngineOptions(EngineConfig engineConfig, DrawCallback drawCallback, TextureNameSource textureNameSource,
                         LogSettings logSettings) {
        this.engineConfig = engineConfig;
        this.drawCallback = drawCallback;
        this.textureNameSource = textureNameSource;
        this.logSettings = logSettings;
    }

    public EngineConfig getEngineConfig() {
        return engineConfig;
    }

    public DrawCallback getDrawCallback() {
        return drawCallback;
    }

    public TextureNameSource getTextureNameSource() {
        return textureNameSource;
    }

    public LogSettings getLogSettings() {
        return logSettings;
    }
}
