/*
 * Turns gesture callbacks into map camera changes. Each callback checks a flag in the current
 * GestureSettings and, when the flag allows it, calls the MessageDispatcher taken from the
 * MapContext, often passing a Runnable that reports onAnimationEnd back to that dispatcher. Many
 * callbacks return true once detach has cleared the context and false otherwise, so a live handler
 * usually leaves the event unconsumed. Pinch zoom is a two-step sequence: onScaleBegin stores the
 * starting scale and each onScaleUpdate multiplies it. A scroll start launches a fling animation
 * whose running state lives in the flinging flag, which onUp, onFlingStop and the animation itself
 * clear.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.PointF;

import com.tencent.map.lib.gl.ScreenMetrics;

public class GestureHandler extends GestureBase {

    /**
     * True while a fling started by startFling is running. It blocks a second fling from starting
     * and tells onUp and onFlingStop whether there is a fling to stop.
     */
    private boolean flinging;
    /**
     * Read in onScaleBegin and multiplied in onScaleUpdate, so an update with no prior begin sets
     * the scale to 0.
     */
    private float startScale;
    private boolean hasScrolled = false;
    /**
     * Cleared by detach; after that, every callback that would reach the dispatcher returns early.
     */
    private MapContext mapContext;
    private GestureSettings gestureSettings;

    public GestureHandler(MapContext mapContext) {
        this.mapContext = mapContext;
        // Registers with the context's GestureManager at construction; setGestureSettings can
        // later remove this registration or add it again.
        this.mapContext.getConfig().addListener(this);
        gestureSettings = new GestureSettings();
    }

    public void setGestureSettings(GestureSettings gestureSettings) {
        // Ignored after detach. Settings whose gesture-disabled flag is set unregister the handler
        // from the GestureManager; otherwise it is registered again.
        if (mapContext != null) {
            this.gestureSettings = gestureSettings;
            if (gestureSettings.isGestureDisabled()) {
                mapContext.getConfig().removeListener(this);
            } else {
                mapContext.getConfig().addListener(this);
            }
        }
    }

    @Override
    public boolean onDown(float x, float y) {
        if (mapContext == null) {
            return true;
        }
        // A down event zooms in when zoom is enabled, either on the view centre or on the touched
        // point.
        if (gestureSettings.isZoomEnabled()) {
            final MessageDispatcher dispatcher = mapContext
                    .getMessageDispatcher();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dispatcher.onAnimationEnd();
                }
            };
            if (gestureSettings.isZoomAtCenter()) {
                dispatcher.zoomInAtCenter(r);
            } else {
                dispatcher.zoomInAt(x, y, r);
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTap(float x, float y) {
        Logger.debug("onSingleTap");
        // The tap goes to dispatchTap, which makes its own null check on the context.
        if (gestureSettings.isTapEnabled()) {
            return dispatchTap(x, y);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTwoFingerTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onFlingStop() {
        if (mapContext == null) {
            return true;
        }
        // Only a running fling is stopped, so stop events that arrive after it ends do not call
        // stopFling again.
        if (flinging) {
            mapContext.getMessageDispatcher().stopFling();
            flinging = false;
        }
        return false;
    }

    @Override
    public boolean onUp(float x, float y) {
        if (mapContext == null) {
            return true;
        }
        if (flinging) {
            mapContext.getMessageDispatcher().stopFling();
            flinging = false;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onDoubleTapZoom() {
        if (mapContext == null) {
            return true;
        }
        if (gestureSettings.isZoomOutEnabled()) {
            final MessageDispatcher dispatcher = mapContext
                    .getMessageDispatcher();
            dispatcher.zoomOut(new Runnable() {
                @Override
                public void run() {
                    dispatcher.onAnimationEnd();
                }
            });
        }
        return false;
    }

    @Override
    public boolean onLongPress(float x, float y) {
        return false;
    }

    @Override
    public boolean onZoomStep(float delta) {
        if (mapContext == null) {
            return true;
        }
        if (gestureSettings.isZoomStepEnabled()) {
            // Steps are dropped while the dispatcher reports gestures disabled, and false is
            // returned so the event is not consumed.
            if (!mapContext.getMessageDispatcher().isGestureEnabled()) {
                return false;
            }
            // Zooms by a quarter of delta: a step of 4 gives zoomBy(1).
            mapContext.getMessageDispatcher().zoomBy(delta / 8 * 2);
            return true;
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(float x, float y) {
        if (mapContext == null) {
            return true;
        }
        if (gestureSettings.isZoomEnabled()) {
            startScale = mapContext.getMessageDispatcher().getScale();
        }
        return false;
    }

    @Override
    public boolean onScaleUpdate(float dUp, float dDown) {
        if (mapContext != null && gestureSettings.isZoomEnabled()) {
            // Maps dDown across the screen height to the range 0..10. dDown 0 gives 10; dDown at
            // half the height gives 5 and so a factor of 1; dDown equal to the height gives 0.
            float delta = (1 - dDown / ScreenMetrics.height) * 10;
            float scale = scaleCurve(delta) * startScale;
            mapContext.getMessageDispatcher().setScale(scale);
        }
        return true;
    }

    // Maps 0..10 to a scale factor: 0.2..1 below 5, growing from 1 above it.
    private static float scaleCurve(float x) {
        // Input is not clamped: x = 10 gives 1 + 5 * 4 / 5 = 5, x = 2.5 gives 0.6, and x = -1
        // gives 0.04.
        float y1 = 0.2f;
        float y2 = 1.0f;
        if (x < 5.0f) {
            return y1 + (y2 - y1) * x / 5.0f;
        }
        return y2 + (x - 5.0f) * 4 / 5;
    }

    @Override
    public boolean onScrollStart(float dx, float dy) {
        // Only starts a fling; the scroll movement itself arrives through onScroll.
        if (gestureSettings.isScrollEnabled()) {
            startFling(dx, dy);
        }
        return false;
    }

    @Override
    public boolean onScroll(float dx, float dy) {
        if (mapContext == null) {
            return true;
        }
        if (gestureSettings.isScrollEnabled()) {
            mapContext.getMessageDispatcher().scrollBy(dx, dy);
        }
        return false;
    }

    @Override
    public boolean onTouchEnd() {
        return false;
    }

    @Override
    public boolean onRotate(PointF from1, PointF from2, float rotation) {
        if (mapContext == null) {
            return true;
        }
        if (gestureSettings.isRotateEnabled()) {
            if (!mapContext.getMessageDispatcher().isGestureEnabled()) {
                return false;
            }
            mapContext.getMessageDispatcher().rotate(rotation, from1.x, from1.y,
                    from2.x, from2.y);
        }
        return false;
    }

    @Override
    public boolean onScaleRotate(PointF from1, PointF from2,
                                 double fromScale, double toScale) {
        if (mapContext == null) {
            return true;
        }
        if (gestureSettings.isScaleRotateEnabled()) {
            final MessageDispatcher dispatcher = mapContext
                    .getMessageDispatcher();
            // The scale factor is the ratio of the two values: 200 to 300 gives 1.5, and a
            // fromScale of 0 gives an infinite ratio.
            dispatcher.scaleBy(toScale / fromScale, from1.x, from1.y, from2.x,
                    from2.y, new Runnable() {
                        @Override
                        public void run() {
                            dispatcher.onAnimationEnd();
                        }
                    });
        }
        return false;
    }

    private void startFling(float dx, float dy) {
        if (mapContext == null) {
            return;
        }
        // Set before the early returns, so it records the scroll start even when no new fling
        // begins.
        hasScrolled = true;
        if (flinging) {
            return;
        }

        long duration = 512;
        // The duration is at least 512 ms and grows with the larger absolute delta shifted right
        // by 3: a delta of 8000 gives 1000 ms, while 100 gives 512 ms.
        duration = Math.max(duration, (long) Math.max(Math.abs(dx), Math.abs(dy)) >> 3);

        // The fling offset is 1/64 of the scroll delta (640 gives 10); a zero scroll on both axes
        // starts no fling.
        final PointF delta = new PointF(dx / 64, dy / 64);
        if (delta.x == 0f && delta.y == 0f) {
            return;
        }
        final long duration0 = duration;

        // Captured once so that update can measure the wall-clock time elapsed since the fling
        // started.
        final long startTime = System.currentTimeMillis();
        flinging = true;
        CameraAction action = new CameraAction(
                3, new double[]{
                0, 0}) {
            @Override
            public void onStop() {
                flinging = false;
            }

            @Override
            public boolean update() {
                // Once the duration has passed, the action clears flinging and returns true. Until
                // then, each axis is eased with delta as its start value and -delta as its change,
                // and the result is written into value. An axis with zero delta keeps its initial
                // 0.
                long timePass = System.currentTimeMillis() - startTime;
                if (timePass > duration0) {
                    flinging = false;
                    return true;
                }
                if (delta.x != 0) {
                    value[0] = Easing.ease(timePass, delta.x, -delta.x,
                            duration0);
                }
                if (delta.y != 0) {
                    value[1] = Easing.ease(timePass, delta.y, -delta.y,
                            duration0);
                }
                return false;
            }
        };
        // The action runs through the dispatcher; its onStop override also clears flinging.
        mapContext.getMessageDispatcher().addAction(action);
    }

    private boolean dispatchTap(float x, float y) {
        if (mapContext == null) {
            return true;
        }
        // Tap hit-testing goes to the context's TouchHandler with the current projection, and its
        // result becomes onSingleTap's return value.
        return mapContext.getTouchHandler().onTap(mapContext.getProjection(), x,
                y);
    }

    public void detach() {
        // After this the handler no longer touches the map: its callbacks return early, mostly
        // with true, and setGestureSettings does nothing.
        mapContext = null;
    }
}
