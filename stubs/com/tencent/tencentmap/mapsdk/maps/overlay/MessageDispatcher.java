// Stand-in for the Tencent map engine's message dispatcher: applies gestures to the engine's
// camera (MapEngine2.getCamera) and runs the gestures' camera actions a step per drawn frame.
// Registered with the native engine as its data loader, it has no map data to give (null).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageDispatcher implements Overlay {
    /** Told about each step of a map action. */
    public interface MessageListener {
        void onMessage(BaseAction action);
    }

    private final MapEngine2 engine;
    private final List<CameraAction> actions = new ArrayList<CameraAction>();
    private volatile boolean paused;
    private volatile boolean renderRequested;

    public MessageDispatcher(MapEngine2 engine) {
        this.engine = engine;
    }

    @Override
    public byte[] load(String url) {
        return null;
    }

    private MapParam camera() {
        return engine.getCamera();
    }

    /** One frame: a step of each camera action; true while any is still running. */
    public synchronized boolean processMessages() {
        renderRequested = false;
        Iterator<CameraAction> it = actions.iterator();
        while (it.hasNext()) {
            CameraAction action = it.next();
            boolean done = action.update();
            if (action.type == 3 && action.value != null && action.value.length >= 2) {
                scrollBy((float) action.value[0], (float) action.value[1]);
            }
            if (done) {
                it.remove();
                action.onStop();
            }
        }
        return !actions.isEmpty();
    }

    public synchronized void addAction(CameraAction action) {
        actions.add(action);
        requestRender();
    }

    /** Ends a running fling (the scroll actions). */
    public synchronized void stopFling() {
        Iterator<CameraAction> it = actions.iterator();
        while (it.hasNext()) {
            CameraAction action = it.next();
            if (action.type == 3) {
                it.remove();
                action.onStop();
            }
        }
    }

    public void requestRender() {
        renderRequested = true;
    }

    public void onAnimationEnd() {
        requestRender();
    }

    /** Nothing here depends on the view's size. */
    public void onViewportChanged() {
    }

    public boolean isGestureEnabled() {
        return !paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public synchronized void destroy() {
        actions.clear();
    }

    public float getScale() {
        return camera().getCurrentScale();
    }

    public void setScale(float scale) {
        camera().setScale(scale);
        requestRender();
    }

    /** Zooms by a number of levels (negative zooms out). */
    public void zoomBy(float levels) {
        setScale((float) (getScale() * Math.pow(2, levels)));
    }

    public void zoomInAtCenter(Runnable done) {
        zoomBy(1);
        finish(done);
    }

    public void zoomInAt(float x, float y, Runnable done) {
        MapParam camera = camera();
        GeoPoint pinned = camera.fromScreen(x, y);
        zoomBy(1);
        ScreenPoint moved = camera.toScreen(pinned);
        scrollBy((float) (moved.x - x), (float) (moved.y - y));
        finish(done);
    }

    public void zoomOut(Runnable done) {
        zoomBy(-1);
        finish(done);
    }

    public void scaleBy(double factor, float x1, float y1, float x2, float y2, Runnable done) {
        setScale((float) (getScale() * factor));
        finish(done);
    }

    /** Turns the map by degrees. */
    public void rotate(float degrees, float x1, float y1, float x2, float y2) {
        camera().setRotate(camera().getRotate() + degrees);
        requestRender();
    }

    /** Moves the camera by screen pixels. */
    public void scrollBy(float dx, float dy) {
        MapParam camera = camera();
        ScreenPoint center = camera.toScreen(camera.getCenter());
        GeoPoint moved = camera.fromScreen(center.x + dx, center.y + dy);
        camera.setCenter(moved.getLatitudeE6(), moved.getLongitudeE6());
        requestRender();
    }

    private void finish(Runnable done) {
        if (done != null) {
            done.run();
        }
    }
}
