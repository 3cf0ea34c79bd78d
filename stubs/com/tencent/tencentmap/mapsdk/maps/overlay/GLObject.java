// Stand-in for the Tencent map engine's GL object, the base of every GL overlay: visibility,
// z-index, colours and widths, the draw chain (draw -> drawFrame -> onDraw, each overridable),
// hit testing, and the map gestures, which a GL object lets pass by default (false).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.PointF;

import javax.microedition.khronos.opengles.GL10;

public abstract class GLObject {
    protected boolean visible = true;
    protected float zIndex;
    protected int color;
    protected int fillColor;
    protected int strokeColor;
    protected int lineStyle;
    protected float strokeWidth = 1f;
    protected float lineWidth = 1f;
    protected float borderWidth;

    public void draw(GL10 gl) {
        drawFrame(gl);
    }

    public void drawFrame(GL10 gl) {
        onDraw(gl);
    }

    public void onDraw(GL10 gl) {
    }

    /** Rebuilds what is drawn from the current settings. */
    public void update() {
    }

    /** Gets the object ready before it is added to the map. */
    public void prepare() {
        update();
    }

    public void refresh() {
        update();
    }

    public boolean isReady() {
        return true;
    }

    public void requestRedraw() {
    }

    public void requestRefresh() {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean hitTest(float x, float y) {
        return false;
    }

    /** A hidden object is never hit. */
    public boolean contains(float x, float y) {
        return isVisible() && hitTest(x, y);
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setColorType(int color) {
        this.color = color;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    // The map's gestures (GestureListener's methods); a GL object lets each one pass.

    public boolean onDown(float x, float y) {
        return false;
    }

    public boolean onUp(float x, float y) {
        return false;
    }

    public boolean onSingleTap(float x, float y) {
        return false;
    }

    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    public boolean onDoubleTapZoom() {
        return false;
    }

    public boolean onTwoFingerTap(float x, float y) {
        return false;
    }

    public boolean onLongPress(float x, float y) {
        return false;
    }

    public boolean onScrollStart(float dx, float dy) {
        return false;
    }

    public boolean onScroll(float dx, float dy) {
        return false;
    }

    public boolean onFlingStop() {
        return false;
    }

    public boolean onZoomStep(float delta) {
        return false;
    }

    public boolean onScaleBegin(float x, float y) {
        return false;
    }

    public boolean onScaleUpdate(float dUp, float dDown) {
        return false;
    }

    public boolean onScaleRotate(PointF from1, PointF from2, double nowSpan, double scaleSpan) {
        return false;
    }

    public boolean onRotate(PointF from1, PointF from2, float rotation) {
        return false;
    }

    public boolean onTiltStart(float x, float y) {
        return false;
    }

    public boolean onTouchEnd() {
        return false;
    }

    public void reset() {
    }
}
