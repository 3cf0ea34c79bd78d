// Stand-in for the Tencent map engine's overlay animator: a timed run from 0 to 1 over a
// duration, stepped by the drawing code (update/step); each step hands the interpolated fraction
// to applyInterpolation, where subclasses send values to the update listener. The overlays built
// their update listeners against several generations of the listener, so every callback they name
// is declared here, each defaulting to nothing.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class Animator {
    /** Receives the positions a point animation computes. */
    public interface Target {
        void setPosition(int x, int y);
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationFinish();
    }

    public interface AnimatorUpdateListener {
        default void onAlpha(float alpha) {
        }

        default void onAlphaChanged(float alpha) {
        }

        default void onAlphaUpdate(float alpha) {
        }

        default void onFractionUpdate(float fraction) {
        }

        default void onOffsetChanged(float x, float y) {
        }

        default void onPitchChanged(float pitch) {
        }

        default void onPositionChanged(int x, int y) {
        }

        default void onPositionUpdate(int x, int y) {
        }

        default void onRectChanged(float left, float top, float right, float bottom) {
        }

        default void onRotate(float degree) {
        }

        default void onRotationChanged(float rotation, float axisX, float axisY, float axisZ) {
        }

        default void onRotationUpdate(float rotation, float axisX, float axisY, float axisZ) {
        }

        default void onScale(float width, float height, float centerX, float centerY) {
        }

        default void onScaleChanged(float scaleX, float scaleY) {
        }

        default void onScaleUpdate(float scaleX, float scaleY) {
        }

        default void onSizeChanged(int width, int height) {
        }

        default void onStep(int length, int step) {
        }

        default void onTranslate(float x, float y) {
        }

        default void onWidthChanged(float width) {
        }

        default void onZoomChanged(float zoom) {
        }
    }

    protected Target target;
    protected AnimatorListener animatorListener;
    protected AnimatorUpdateListener updateListener;
    private Interpolator interpolator = new LinearInterpolator();
    private long duration = 500;
    private long startTime;
    private boolean running;
    private boolean finished;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimatorListener(AnimatorListener listener) {
        animatorListener = listener;
    }

    /** Also points the target at the listener's position callbacks. */
    public void setAnimatorUpdateListener(final AnimatorUpdateListener listener) {
        updateListener = listener;
        target = listener == null ? null : new Target() {
            @Override
            public void setPosition(int x, int y) {
                listener.onPositionChanged(x, y);
                listener.onPositionUpdate(x, y);
            }
        };
    }

    public void setUpdateListener(AnimatorUpdateListener listener) {
        setAnimatorUpdateListener(listener);
    }

    /** Takes the start and end points; refused while a run is going on. */
    public boolean setPoints(GeoPoint start, GeoPoint end) {
        return !running;
    }

    public boolean startAnimation(GeoPoint start, GeoPoint end) {
        if (!setPoints(start, end)) {
            return false;
        }
        running = true;
        finished = false;
        startTime = SystemClock.uptimeMillis();
        if (animatorListener != null) {
            animatorListener.onAnimationStart();
        }
        applyInterpolation(0f, interpolator);
        return true;
    }

    public boolean start(GeoPoint start, GeoPoint end) {
        return startAnimation(start, end);
    }

    /** One step: applies the fraction reached by now and finishes the run at 1. */
    public void update() {
        if (!running) {
            return;
        }
        float fraction = duration <= 0 ? 1f
                : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        applyInterpolation(fraction, interpolator);
        if (fraction >= 1f) {
            running = false;
            finished = true;
            if (animatorListener != null) {
                animatorListener.onAnimationFinish();
            }
        }
    }

    public void step() {
        update();
    }

    /** Ends the run where it is, without the finish callback. */
    public void stop() {
        running = false;
    }

    public void cancel() {
        stop();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    protected void applyInterpolation(float fraction, Interpolator interpolator) {
    }
}
