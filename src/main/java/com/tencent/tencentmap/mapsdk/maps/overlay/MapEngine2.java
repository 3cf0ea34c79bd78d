/*
 * Ties a native map engine to a GL surface and serves as the MapContext that gesture and touch
 * code use to reach the dispatcher, camera, projection and viewport. The constructor builds the
 * camera, native engine, touch handler, projector and MessageDispatcher, and registers the
 * dispatcher with the engine. initEngine must then run before the GL callbacks, because it creates
 * the GL resource cache, tile renderer and animation controller they use. Each onDrawFrame runs
 * queued GL tasks, lets the dispatcher process messages, draws the engine frame, annotations,
 * overlays and touch layer, then requests another frame if any stage asks for one. The overlay
 * list and the task queue are each guarded by their own lock.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.tencent.map.lib.gl.GlResourceCache;
import com.tencent.map.lib.gl.ScreenMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.opengles.GL10;

public class MapEngine2 implements MapContext {

    private class ObjectPool {
        private final ArrayList<Object> items = new ArrayList<Object>();
    }

    private EngineOptions mapParams;
    private EngineConfig engineConfig;
    /**
     * Package-visible native engine; most lifecycle and draw methods check it for null first.
     */
    MapEngine nativeEngine;
    GlResourceCache glThread;
    private Context context;
    private EngineParams engineBridge;
    private Rect viewport;
    private MapProjector drawer;
    private GestureManager config;
    private TouchHandler touchHandler;

    @Override
    public TouchHandler getTouchHandler() {
        return touchHandler;
    }

    private MapParam camera;
    private PolylineRenderer tileRenderer;
    private List<Overlay> overlays;
    private boolean releaseOnPause;
    private AnimationController animationController;
    /**
     * The dispatcher handed out by getMessageDispatcher; requestRender delegates to it.
     */
    private MessageDispatcher renderer;
    /**
     * Value returned by the native setViewport on the last size change; it stays 0 until then.
     */
    private float scale = 0;
    private boolean closed = false;
    private boolean active;

    /**
     * Static, so a single flag is shared by every instance; onDrawFrame overwrites it each frame
     * with whether any stage wants another frame.
     */
    public static volatile boolean needsRedraw = false;

    private ObjectPool objectPool;
    /**
     * GL work posted by postGlTask and run at the start of the next drawn frame; the queue object
     * itself serves as the lock.
     */
    private Queue<GlTask> pendingTasks;

    public MapEngine2(Context context, GestureManager config) {
        this.overlays = new ArrayList<Overlay>();
        this.context = context;
        this.config = config;
        this.camera = new MapParam();
        this.nativeEngine = new MapEngine(context);
        this.viewport = new Rect();
        this.touchHandler = new TouchHandler(this);
        this.drawer = new MapProjector(camera, this);
        this.renderer = new MessageDispatcher(this);
        // The dispatcher is registered with the native engine as an overlay right after it is
        // created.
        this.nativeEngine.addOverlay(renderer);
        this.objectPool = new ObjectPool();
        this.pendingTasks = new LinkedList<GlTask>();
    }

    public MapEngine getNativeEngine() {
        return this.nativeEngine;
    }

    public boolean initEngine(EngineOptions mapParams, final MapEngineListener onInitListener) {
        this.mapParams = mapParams;

        // The log level is applied globally through Logger before anything else is logged.
        if (this.mapParams.getLogSettings() != null) {
            Logger.logLevel = this.mapParams.getLogSettings().getLogLevel();
        }

        Logger.info("initEngine");
        engineConfig = mapParams.getEngineConfig();

        this.nativeEngine.setDrawCallback(mapParams.getDrawCallback());

        // The cache is created here, so onCreateGl and callers of getGlThread need initEngine to
        // have run first.
        glThread = new GlResourceCache(100);

        engineBridge = new EngineParams(this.context, this, engineConfig,
                mapParams.getTextureNameSource());

        // The init notifications bracket the native initEngine call; onInitFinish runs whether or
        // not initialization succeeded.
        engineBridge.onInitStart();
        boolean success = this.nativeEngine.initEngine(this.context,
                engineBridge,engineConfig.getDataPath(), engineConfig.getConfigPath(),
                engineConfig.getCachePath());
        engineBridge.onInitFinish();

        tileRenderer = new PolylineRenderer(this, glThread);

        // Created only on the first call, so a repeated initEngine keeps the first listener; until
        // it exists, setActive and the pause and resume paths leave animation alone.
        if (animationController == null) {
            animationController = new AnimationController(this, onInitListener);
        }

        return success;
    }

    public GlResourceCache getGlThread() {
        return glThread;
    }

    private Context getContext() {
        return context;
    }

    public void onPause() {
        if (this.nativeEngine != null) {
            renderer.pause();
            this.nativeEngine.attachScheduler();
            // releaseOnPause decides whether showStreetRoad runs on pause; the animation pauses
            // only while the map is active.
            if (releaseOnPause) {
                this.nativeEngine.showStreetRoad();
            }
            if (active) {
                if (animationController != null) {
                    animationController.pause();
                }
            }
        }
    }

    public void onResume() {
        if (this.nativeEngine != null) {
            // Resume always calls hideStreetRoad and detachScheduler, whatever releaseOnPause
            // holds.
            renderer.resume();
            this.nativeEngine.hideStreetRoad();
            this.nativeEngine.detachScheduler();
            if (active) {
                if (animationController != null) {
                    animationController.resume();
                }
            }

        }
    }

    public void onDestroy() {
        if (this.nativeEngine != null) {
            this.nativeEngine.destroyEngine();
        }
        if (animationController != null) {
            animationController.destroy();
        }
        if (renderer != null) {
            renderer.destroy();
        }
    }

    /**
     * Queues the task under the queue lock and asks for a frame, so the task runs at the start of
     * the next onDrawFrame with the GL10 that call receives.
     */
    private void postGlTask(GlTask task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }

        requestRender();
    }

    public void onSurfaceDestroyed() {
        if (this.nativeEngine != null) {
            // The cache clear is deferred to the next drawn frame instead of running on the
            // calling thread.
            postGlTask(new GlTask() {
                @Override
                public void run(GL10 gl) {
                    if (nativeEngine != null) {
                        nativeEngine.clearDownloadUrlCache();
                    }
                }
            });
        }
    }

    @Override
    public MessageDispatcher getMessageDispatcher() {
        return renderer;
    }

    @Override
    public GestureManager getConfig() {
        return config;
    }

    @Override
    public MapParam getCamera() {
        return camera;
    }

    @Override
    public MapEngine getEngine() {
        return nativeEngine;
    }

    @Override
    public Projection3 getProjection() {
        return drawer;
    }

    @Override
    public Rect getViewport() {
        return viewport;
    }

    public float getScale() {
        return scale;
    }

    public void onCreateGl(GL10 gl) {
        if (this.nativeEngine != null) {
            Logger.debug("engine createGL");
            this.nativeEngine.applyGlVersion(getContext(), gl);
            // Runs after applyGlVersion; glThread must already exist, which initEngine ensures.
            this.nativeEngine.clearTextureCacheKeepGl();
            this.glThread.onGlCreated();
        }
    }

    public void onSizeChanged(int width, int height) {
        if (this.nativeEngine != null) {
            // For a 1080 x 1920 view: the centre is (540, 960), minX is -135, maxX 1215, minY -240
            // and maxY 2160, so the range extends a quarter of the half-size beyond each edge.
            this.viewport.set(0, 0, width, height);
            ScreenMetrics.width = width;
            ScreenMetrics.height = height;
            ScreenMetrics.centerX = width / 2;
            ScreenMetrics.centerY = height / 2;
            ScreenMetrics.minX = -ScreenMetrics.centerX / 4;
            ScreenMetrics.maxX = width - ScreenMetrics.minX;
            ScreenMetrics.minY = -ScreenMetrics.centerY / 4;
            ScreenMetrics.maxY = height - ScreenMetrics.minY;
            scale = this.nativeEngine.setViewport(width, height);
            renderer.onViewportChanged();
        }
    }

    /**
     * Runs every queued task in insertion order while holding the lock, then empties the queue, so
     * a post from another thread waits until the batch is done.
     */
    private void runPendingTasks(GL10 gl) {
        synchronized (pendingTasks) {
            if (!pendingTasks.isEmpty()) {
                for (GlTask task : pendingTasks) {
                    task.run(gl);
                }
                pendingTasks.clear();
            }
        }
    }

    public void onDrawFrame(GL10 gl) {
        if (this.nativeEngine != null) {
            runPendingTasks(gl);
            // A plain assignment rather than an OR, so each frame's flag starts from the
            // dispatcher's answer and the later stages can only add to it.
            needsRedraw = renderer.processMessages();
            needsRedraw |= this.nativeEngine.drawFrame(camera.getRenderState());
            needsRedraw |= this.nativeEngine.drawAnnotation();
            // Overlays draw in ascending z-index, the order addOverlay keeps; the list is copied
            // under its lock before drawing.
            List<Overlay> overlaysToDraw;
            synchronized (this.overlays) {
                overlaysToDraw = new ArrayList<Overlay>(this.overlays);
            }
            for (Overlay overlay : overlaysToDraw) {
                overlay.draw(gl);
            }

            // tileRenderer comes from initEngine and is handed the current GL object each frame
            // before touch drawing.
            tileRenderer.setGl(gl);
            needsRedraw |= touchHandler.onDrawFrame(tileRenderer, drawer);

            if (needsRedraw) {
                requestRender();
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // Ignored, with active unchanged, until initEngine has created the animation controller;
        // true shows traffic and starts the animation, false hides traffic and stops it.
        if (animationController != null) {
            this.active = active;
            if (active) {
                startRendering();
                animationController.start();
            } else {
                stopRendering();
                animationController.stop();
            }
        }
    }

    public String getLabel(GeoPoint point) {
        // A non-null label from the texture name source wins. Otherwise the point is projected to
        // screen coordinates and passed to getCityName on the native engine, and with no engine
        // the result is empty.
        if (this.mapParams != null) {
            TextureNameSource source = this.mapParams.getTextureNameSource();
            if (source != null) {
                String label = source.getLabel(point);
                if (label != null) {
                    return label;
                }
            }
        }
        if (this.nativeEngine == null) {
            return "";
        }
        Point p = MapProjector.toScreenPoint(this.camera, point);
        return this.nativeEngine.getCityName(p.x, p.y);
    }

    private void startRendering() {
        if (this.nativeEngine != null) {
            this.nativeEngine.showTraffic();
        }
    }

    private void stopRendering() {
        if (this.nativeEngine != null) {
            this.nativeEngine.hideTraffic();
        }
    }

    /**
     * Drawn each frame with the GL10 in ascending getZIndex order; the index is read only when
     * addOverlay sorts, so a later change to it takes effect on the next add.
     */
    public interface Overlay {
        void draw(GL10 gl);

        float getZIndex();
    }

    public void requestRender() {
        renderer.requestRender();
    }

    public void setMapEnabled(boolean enabled) {
        if (this.nativeEngine != null) {
            this.nativeEngine.drawPillarWith2DStyle(enabled);
            renderer.requestRender();
        }
    }

    @Override
    public String toString() {
        if (this.camera != null) {
            return this.camera.toString();
        } else {
            return "";
        }
    }

    /**
     * Null overlays and ones already present (by equals) are ignored. The list is re-sorted by
     * z-index after each add, and because the sort is stable, overlays with equal indexes keep
     * their insertion order.
     */
    public void addOverlay(Overlay overlay) {
        if (overlay != null) {
            synchronized (this.overlays) {
                if (!this.overlays.contains(overlay)) {
                    this.overlays.add(overlay);
                    Collections.sort(this.overlays, new Comparator<Overlay>() {
                        @Override
                        public int compare(Overlay lhs, Overlay rhs) {
                            return Float.compare(lhs.getZIndex(), rhs.getZIndex());
                        }
                    });
                }
            }
        }
    }

    /**
     * Null and absent overlays are ignored; removal takes the same lock that onDrawFrame holds
     * while copying the list.
     */
    public void removeOverlay(Overlay overlay) {
        if (overlay != null) {
            synchronized (this.overlays) {
                if (this.overlays.contains(overlay)) {
                    this.overlays.remove(overlay);
                }
            }
        }
    }

    /**
     * Work that needs the GL10; postGlTask queues it and runPendingTasks runs it once.
     */
    interface GlTask {
        public void run(GL10 gl);
    }

}
