/*
 * Contract for receiving touch gestures: one method for each gesture, from down, taps and long
 * press through scroll, fling stop, pinch scale and rotate, each returning a boolean, plus a
 * reset. GestureHandler in this document overrides the same-named methods.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.PointF;

public interface GestureListener {
    public boolean onDown(float x, float y);

    public boolean onRotate(PointF from1, PointF from2, float rotation);

    public boolean onZoomStep(float delta);

    public boolean onDoubleTapZoom();

    public boolean onDoubleTap(float x, float y);

    public boolean onTiltStart(float x, float y);

    public boolean onScaleRotate(PointF from1, PointF from2,
                                 double nowSpan, double scaleSpan);

    public boolean onSingleTap(float x, float y);

    public boolean onTwoFingerTap(float x, float y);

    public boolean onUp(float x, float y);

    public boolean onLongPress(float x, float y);

    public boolean onScaleBegin(float x, float y);

    public boolean onScaleUpdate(float dUp, float dDown);

    public boolean onFlingStop();

    public boolean onScrollStart(float dx, float dy);

    public boolean onScroll(float dx, float dy);

    public boolean onTouchEnd();

    public void reset();
}
