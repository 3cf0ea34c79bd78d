// Stand-in for the Tencent map engine's map view: a plain View (the map is not rendered) that
// holds the camera (MapController over a MapParam), the GL overlays added to it by id, the event
// filters per overlay class, the listeners the SDK sets, and a MapEngine2 as its map context.
// Its size comes from the view's own layout.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView2 extends View {
    public final Object overlayLock = new Object();
    public Handler handler = new Handler(Looper.getMainLooper());
    public final StyleManager styleManager = new StyleManager();
    public final BaseLayer baseLayer = new BaseLayer();
    public final TextureCache textureCache = new TextureCache();

    public int width, height;
    public int viewWidth, viewHeight;
    public int screenWidth, screenHeight;

    public Animator appearAnimator;
    public Animator disappearAnimator;
    public Animator markerChangedAnimator;

    public LatLng pendingSouthwest, pendingNortheast;
    public int pendingPadding, pendingLeft, pendingRight, pendingTop, pendingBottom;
    public TencentMap.CancelableCallback pendingCallback;
    public float offsetRatioX = 0.5f, offsetRatioY = 0.5f;
    public float naviFixRatioX, naviFixRatioY;

    public TencentMap.OnCameraChangeListener cameraChangeListener;
    public TencentMap.OnCompassClickedListener compassClickedListener;
    public TencentMap.OnInfoWindowClickListener infoWindowClickListener;
    public TencentMap.OnMapClickListener mapClickListener;
    public TencentMap.OnMapLoadedCallback mapLoadedCallback;
    public TencentMap.OnMapLongClickListener mapLongClickListener;
    public TencentMap.OnMarkerClickListener markerClickListener;

    private final MapParam param = new MapParam();
    private final MapController controller = new MapController(this, param);
    private final MapModel model = new MapModel(controller);
    private final Projection2 projection = new Projection2(param);
    private MapEngine2 engine;
    private final List<GLOverlay> overlays = new ArrayList<GLOverlay>();
    private final Map<Class<?>, MapEventFilter> eventFilters = new HashMap<Class<?>, MapEventFilter>();
    private TileOverlay worldOverlay;
    private CameraController.SurfaceReadyCallback surfaceReadyCallback;
    private TencentMapGestureListener gestureListener;
    private CameraController attachedController;
    private int naviFixX = -1, naviFixY = -1;
    private int offsetX, offsetY;
    private int compassExtraPadding;
    private boolean infoWindowStill, pillar2D, mediaOverlayOnTop, cameraChangeMuted;
    private Handler renderHandler;
    private Bitmap.Config renderConfig;

    public MapView2(Context context) {
        super(context);
        param.density = context.getResources().getDisplayMetrics().density;
    }

    /** Builds the map context the engine parts work against. */
    public void init(Context context) {
        if (engine == null) {
            engine = new MapEngine2(context, new GestureManager());
        }
    }

    public void attach(CameraController controller) {
        attachedController = controller;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = viewWidth = screenWidth = param.viewWidth = w;
        height = viewHeight = screenHeight = param.viewHeight = h;
        if (engine != null) {
            engine.onSizeChanged(w, h);
        }
        if (surfaceReadyCallback != null) {
            surfaceReadyCallback.onSurfaceReady();
        }
    }

    public MapController getMapController() {
        return controller;
    }

    public MapModel getMap() {
        return model;
    }

    public MapParam getMapParam() {
        return param;
    }

    public Projection2 getProjection() {
        return projection;
    }

    public MapContext getMapContext() {
        init(getContext());
        return engine;
    }

    public MapEngineHolder getMapEngine() {
        return new MapEngineHolder(getMapContext());
    }

    // ---- overlays ----

    /** Adds an overlay, kept in z-index order; false when it is already there. */
    public boolean addOverlay(GLOverlay overlay) {
        synchronized (overlayLock) {
            if (overlay == null || overlays.contains(overlay)) {
                return false;
            }
            overlays.add(overlay);
            sortOverlays();
            return true;
        }
    }

    public GLOverlay getOverlay(String id) {
        synchronized (overlayLock) {
            for (GLOverlay overlay : overlays) {
                if (overlay.getInstanceId().equals(id)) {
                    return overlay;
                }
            }
            return null;
        }
    }

    /** Removes the overlay with this id, releasing it when asked to. */
    public void removeOverlay(String id, boolean release) {
        GLOverlay overlay;
        synchronized (overlayLock) {
            overlay = getOverlay(id);
            overlays.remove(overlay);
        }
        if (overlay != null && release) {
            overlay.release();
        }
    }

    /** Removes every overlay of a class. */
    public void removeOverlays(Class<?> type) {
        List<GLOverlay> removed = new ArrayList<GLOverlay>();
        synchronized (overlayLock) {
            for (GLOverlay overlay : overlays) {
                if (type.isInstance(overlay)) {
                    removed.add(overlay);
                }
            }
            overlays.removeAll(removed);
        }
        for (GLOverlay overlay : removed) {
            overlay.release();
        }
    }

    public void clearOverlays(Class<?> type) {
        removeOverlays(type);
    }

    public void setOverlayZIndex(String id, float zIndex) {
        synchronized (overlayLock) {
            GLOverlay overlay = getOverlay(id);
            if (overlay != null) {
                overlay.setZIndex(zIndex);
                sortOverlays();
            }
        }
    }

    /** The outline width of a shape, the line width of a line. */
    public void setOverlayWidth(String id, float width) {
        synchronized (overlayLock) {
            GLOverlay overlay = getOverlay(id);
            if (overlay != null) {
                overlay.setStrokeWidth(width);
                overlay.setLineWidth(width);
            }
        }
    }

    private void sortOverlays() {
        Collections.sort(overlays, new Comparator<GLOverlay>() {
            @Override
            public int compare(GLOverlay a, GLOverlay b) {
                return Float.compare(a.zIndex, b.zIndex);
            }
        });
    }

    public void setWorldOverlay(TileOverlay overlay) {
        worldOverlay = overlay;
    }

    public void clearWorldOverlay() {
        if (worldOverlay != null) {
            worldOverlay.release();
            worldOverlay = null;
        }
    }

    public MapEventFilter getEventFilter(Class<?> type) {
        return eventFilters.get(type);
    }

    public void setEventFilter(Class<?> type, MapEventFilter filter) {
        eventFilters.put(type, filter);
    }

    public void removeEventFilter(Class<?> type) {
        eventFilters.remove(type);
    }

    // ---- view settings ----

    public float getZDis() {
        return 0f;
    }

    public GeoPoint getNaviCenter() {
        if (naviFixX < 0 || naviFixY < 0) {
            return controller.getCenter();
        }
        return param.fromScreen(naviFixX, naviFixY);
    }

    public void setNaviFix(int x, int y) {
        naviFixX = x;
        naviFixY = y;
    }

    public int getNaviFixX() {
        return naviFixX;
    }

    public int getNaviFixY() {
        return naviFixY;
    }

    public int getNaviFixX2D() {
        return naviFixX;
    }

    public int getNaviFixY2D() {
        return naviFixY;
    }

    /** Moves the map's centre to (x, y) pixels of the view. */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        param.setCenterOffset(viewWidth == 0 ? 0 : (float) x / viewWidth - 0.5f,
                viewHeight == 0 ? 0 : (float) y / viewHeight - 0.5f);
    }

    public void syncCenter(int latitudeE6, int longitudeE6) {
        param.setCenter(latitudeE6, longitudeE6);
    }

    public void setOnSurfaceChangedListener(CameraController.SurfaceReadyCallback callback) {
        surfaceReadyCallback = callback;
    }

    public void setCamerChangeListener(boolean muted) {
        cameraChangeMuted = muted;
    }

    public void setCompassExtraPadding(int padding) {
        compassExtraPadding = padding;
    }

    public void setDrawPillarWith2DStyle(boolean flat) {
        pillar2D = flat;
    }

    public void setMapGestureListener(TencentMapGestureListener listener) {
        gestureListener = listener;
    }

    public void setInfoWindowStill(boolean still) {
        infoWindowStill = still;
    }

    public void setRenderHandler(Handler handler, Bitmap.Config config) {
        renderHandler = handler;
        renderConfig = config;
    }

    public void setZOrderMediaOverlay(boolean onTop) {
        mediaOverlayOnTop = onTop;
    }

    public void onResume() {
        if (engine != null) {
            engine.onResume();
        }
    }

    public void onPause() {
        if (engine != null) {
            engine.onPause();
        }
    }

    /** Drops the overlays and stops the engine. */
    public void destroy() {
        List<GLOverlay> removed;
        synchronized (overlayLock) {
            removed = new ArrayList<GLOverlay>(overlays);
            overlays.clear();
        }
        for (GLOverlay overlay : removed) {
            overlay.release();
        }
        clearWorldOverlay();
        controller.clearActions();
        if (engine != null) {
            engine.onDestroy();
        }
    }

    public void release() {
        destroy();
        attachedController = null;
        surfaceReadyCallback = null;
    }
}
