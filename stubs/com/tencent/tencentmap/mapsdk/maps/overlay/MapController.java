// Stand-in for the Tencent map engine's map controller: keeps the camera (a MapParam) that the
// overlay code moves, tells the registered listeners when it changes, and runs posted actions
// one step per frame on the map view's handler (a frame clock of about 60 per second stands in
// for the render loop; nothing is drawn).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapController {
    private static final long FRAME_MS = 16;

    private final MapView2 view;
    private final MapParam param;
    private final List<BaseAction> actions = new ArrayList<BaseAction>();
    private final List<MessageDispatcher.MessageListener> messageListeners =
            new CopyOnWriteArrayList<MessageDispatcher.MessageListener>();
    private final List<AnimationEndListener> animationEndListeners = new CopyOnWriteArrayList<AnimationEndListener>();
    private final List<CameraListener> cameraListeners = new CopyOnWriteArrayList<CameraListener>();
    private final List<GestureListener> gestureListeners = new CopyOnWriteArrayList<GestureListener>();
    private final List<OnCameraChangeListener> cameraChangeListeners = new CopyOnWriteArrayList<OnCameraChangeListener>();
    private final List<OnMapChangeListener> mapChangeListeners = new CopyOnWriteArrayList<OnMapChangeListener>();
    private final List<OnScrollListener> scrollListeners = new CopyOnWriteArrayList<OnScrollListener>();
    private final List<ZoomListener> zoomListeners = new CopyOnWriteArrayList<ZoomListener>();
    private boolean satellite;
    private float paddingLeft, paddingTop;
    private boolean frameScheduled;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            frameScheduled = false;
            runFrame();
        }
    };

    MapController(MapView2 view, MapParam param) {
        this.view = view;
        this.param = param;
    }

    // ---- camera ----

    public GeoPoint getCenter() {
        return param.getCenter();
    }

    public void setCenter(int latitudeE6, int longitudeE6) {
        param.setCenter(latitudeE6, longitudeE6);
        cameraChanged(0);
    }

    /** Moves the map by screen pixels. */
    public void moveBy(double dx, double dy) {
        ScreenPoint center = param.toScreen(param.getCenter());
        GeoPoint moved = param.fromScreen(center.x - dx, center.y - dy);
        setCenter(moved.getLatitudeE6(), moved.getLongitudeE6());
    }

    public void scrollBy(int dx, int dy) {
        moveBy(-dx, -dy);
        for (OnScrollListener listener : scrollListeners) {
            listener.onScroll(dx, dy);
        }
    }

    public float getScale() {
        return param.getCurrentScale();
    }

    public void setScale(float scale) {
        int before = param.getZoomLevel();
        param.setScale(scale);
        cameraChanged(param.getZoomLevel() - before);
    }

    public void zoomToScale(float scale) {
        setScale(scale);
    }

    /** Multiplies the scale. */
    public void applyScale(float factor) {
        setScale(param.getCurrentScale() * factor);
    }

    /** Scales by a factor keeping the screen point (x, y) where it is. */
    public void scaleAround(float factor, float x, float y, int centerX, int centerY, Runnable done) {
        GeoPoint pinned = param.fromScreen(x, y);
        setScale(param.getCurrentScale() * factor);
        ScreenPoint moved = param.toScreen(pinned);
        moveBy(x - moved.x, y - moved.y);
        if (done != null) {
            done.run();
        }
    }

    public int getZoomLevel() {
        return param.getZoomLevel();
    }

    public int getZoom() {
        return param.getZoomLevel();
    }

    public void setZoomLevel(int level) {
        setScale((float) Math.pow(2, level - MapParam.MAX_LEVEL));
    }

    /** The scale over the scale of the current whole level (1 to 2). */
    public double getScaleRatio() {
        return param.getCurrentScale() / Math.pow(2, param.getZoomLevel() - MapParam.MAX_LEVEL);
    }

    public float getRotation() {
        return param.getRotate();
    }

    public void setRotation(double rotation) {
        param.setRotate((float) rotation);
        cameraChanged(0);
    }

    public float getSkew() {
        return param.getSkew();
    }

    public float getPitch() {
        return param.getSkew();
    }

    public void setSkew(double skew) {
        param.setSkew((float) skew);
        cameraChanged(0);
    }

    public MapParam getMapParamCopy() {
        return param.copy();
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean satellite) {
        this.satellite = satellite;
        for (OnMapChangeListener listener : mapChangeListeners) {
            listener.onMapChanged();
        }
    }

    public void setPadding(float left, float top, int unused) {
        paddingLeft = left;
        paddingTop = top;
    }

    private void cameraChanged(int levelDelta) {
        CameraState.ChangeType state = CameraState.ChangeType.CHANGED;
        CameraEvent.ChangeType event = CameraEvent.ChangeType.CHANGED;
        for (CameraListener listener : cameraListeners) {
            listener.onCameraChange(state);
        }
        for (OnCameraChangeListener listener : cameraChangeListeners) {
            listener.onCameraChanged(event);
            if (levelDelta != 0) {
                listener.onScaleChanged(levelDelta);
            }
        }
        if (levelDelta != 0) {
            for (ZoomListener listener : zoomListeners) {
                listener.onZoom(levelDelta);
            }
        }
    }

    // ---- listeners ----

    public void addListener(CameraListener listener) {
        cameraListeners.add(listener);
    }

    public void removeListener(CameraListener listener) {
        cameraListeners.remove(listener);
    }

    public void addListener(GestureListener listener) {
        gestureListeners.add(listener);
    }

    public void removeListener(GestureListener listener) {
        gestureListeners.remove(listener);
    }

    public void addListener(OnCameraChangeListener listener) {
        cameraChangeListeners.add(listener);
    }

    public void removeListener(OnCameraChangeListener listener) {
        cameraChangeListeners.remove(listener);
    }

    public void addListener(OnMapChangeListener listener) {
        mapChangeListeners.add(listener);
    }

    public void removeListener(OnMapChangeListener listener) {
        mapChangeListeners.remove(listener);
    }

    public void addListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void addListener(ZoomListener listener) {
        zoomListeners.add(listener);
    }

    public void removeListener(ZoomListener listener) {
        zoomListeners.remove(listener);
    }

    public void addMessageListener(MessageDispatcher.MessageListener listener) {
        messageListeners.add(listener);
    }

    public void addAnimationEndListener(AnimationEndListener listener) {
        if (!animationEndListeners.contains(listener)) {
            animationEndListeners.add(listener);
        }
    }

    public void removeAnimationEndListener(AnimationEndListener listener) {
        animationEndListeners.remove(listener);
    }

    // ---- actions and frames ----

    /** Queues an action; it runs a step each frame until it says it is done. */
    public void postAction(BaseAction action) {
        synchronized (actions) {
            actions.add(action);
        }
        requestRender();
    }

    /** Cancels the queued actions. */
    public void clearActions() {
        List<BaseAction> dropped;
        synchronized (actions) {
            dropped = new ArrayList<BaseAction>(actions);
            actions.clear();
        }
        for (BaseAction action : dropped) {
            action.cancel();
        }
    }

    /** Asks for a frame. */
    public void requestRender() {
        Handler handler = view.handler;
        if (handler != null && !frameScheduled) {
            frameScheduled = true;
            handler.postDelayed(frame, FRAME_MS);
        }
    }

    public void refresh() {
        requestRender();
    }

    private void runFrame() {
        List<BaseAction> current;
        synchronized (actions) {
            current = new ArrayList<BaseAction>(actions);
        }
        if (current.isEmpty()) {
            return;
        }
        for (BaseAction action : current) {
            boolean done = action.onPerform();
            for (MessageDispatcher.MessageListener listener : messageListeners) {
                listener.onMessage(action);
            }
            if (done) {
                synchronized (actions) {
                    actions.remove(action);
                }
            }
        }
        boolean idle;
        synchronized (actions) {
            idle = actions.isEmpty();
        }
        if (idle) {
            for (AnimationEndListener listener : animationEndListeners) {
                listener.onAnimationEnd();
            }
            for (CameraListener listener : cameraListeners) {
                listener.onCameraIdle();
            }
        } else {
            requestRender();
        }
    }
}
