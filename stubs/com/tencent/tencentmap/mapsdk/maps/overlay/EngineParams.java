// Stand-in for the Tencent map engine's bridge to the native engine's start: what the native side
// is given (context, engine, folders, texture names) and whether its start is under way.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;

public class EngineParams {
    private final Context context;
    private final MapEngine2 engine;
    private final EngineConfig config;
    private final TextureNameSource textureNameSource;
    private volatile boolean initializing;

    public EngineParams(Context context, MapEngine2 engine, EngineConfig config, TextureNameSource textureNameSource) {
        this.context = context;
        this.engine = engine;
        this.config = config;
        this.textureNameSource = textureNameSource;
    }

    public void onInitStart() {
        initializing = true;
    }

    public void onInitFinish() {
        initializing = false;
    }
}
