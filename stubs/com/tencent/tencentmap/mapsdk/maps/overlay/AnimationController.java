// Stand-in for the Tencent map engine's animation controller: whether the engine's animations
// run (started and not paused); nothing is animated here.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class AnimationController {
    private final MapEngine2 engine;
    private final MapEngineListener listener;
    private boolean started;
    private boolean paused;

    public AnimationController(MapEngine2 engine, MapEngineListener listener) {
        this.engine = engine;
        this.listener = listener;
    }

    public void start() {
        started = true;
        paused = false;
    }

    public void stop() {
        started = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        started = false;
        paused = false;
    }

    boolean isRunning() {
        return started && !paused;
    }
}
