/*
 * Holds the state shared by map marker overlays and lets another thread feed it: position, bitmap
 * and its texture key, rotation, alpha, scale and an optional Animator. setPosition only writes
 * targetPosition and raises a pending flag. applyPendingPosition, which the drawing code calls,
 * then copies that value into position under the same monitor. An attached Animator writes
 * rotation, alpha, position and scale into the fields through its update listener, and its start
 * and finish events reach the AnimationListener through map.handler. draw, drawContent and update
 * are empty here.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;

import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import javax.microedition.khronos.opengles.GL10;

public class GLMarkerOverlay extends GLOverlay {
    /**
     * When this is set, hitTest checks against the projected position; when it is not set, nothing
     * is hit.
     */
    protected ArrowSprite hitTester = null;
    protected Bitmap bitmap = null;
    /**
     * markBitmapReady sets this to true only when the bitmap is present and not recycled.
     */
    boolean bitmapValid = false;
    /**
     * This empty array serves only as the monitor that guards bitmap, textureKey and bitmapValid.
     */
    protected byte[] bitmapLock = new byte[0];
    protected float rotation = 0.0f;
    /**
     * The animator sets this together with a new rotation axis; the drawing code consumes it once
     * and clears it.
     */
    protected boolean rotationPending = false;
    protected float rotationAxisX = 0.0f;
    protected float rotationAxisY = 0.0f;
    protected float rotationAxisZ = -1.0f;
    protected String textureKey = null;
    String name = null;
    public int width = 0;
    public int height = 0;
    /**
     * Guarded by this object's monitor together with targetPosition. True means targetPosition
     * holds a position that has not yet been copied into position.
     */
    private boolean targetPending = false;
    protected GeoPoint position = null;
    protected GeoPoint targetPosition = null;
    protected GeoPoint anchor = null;
    protected float alpha = 1.0f;
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    public boolean locked = false;
    public boolean followNavi = false;
    public boolean clickable = true;
    protected MapView2 map = null;
    public Marker marker = null;
    protected AnimationListener animationListener = null;
    protected Animator animator = null;

    private Runnable startRunnable = new Runnable() {

        @Override
        public void run() {
            if (animationListener != null) {
                animationListener.onAnimationStart();
            }
        }
    };

    /**
     * Runs on the map handler after an animation finishes, and resets rotation to 0 before
     * notifying the listener.
     */
    private Runnable endRunnable = new Runnable() {

        @Override
        public void run() {
            rotation = 0;
            if (animationListener != null) {
                animationListener.onAnimationEnd();
            }
        }
    };


    /**
     * Animator callbacks are re-posted to map.handler, so the AnimationListener methods run on
     * that handler's thread. onAnimationFinish2 runs directly, before the post.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart() {
            map.handler.post(startRunnable);
        }

        @Override
        public void onAnimationFinish() {
            onAnimationFinish2();
            map.handler.post(endRunnable);
        }
    };

    private Animator.AnimatorUpdateListener animatorUpdateListener = new Animator.AnimatorUpdateListener() {

        @Override
        public void onRotationChanged(float rotation, float anchorX, float anchorY, float anchorZ) {
            GLMarkerOverlay.this.rotation = rotation;
            // Normalises any angle to [0, 360). Java's % keeps the dividend's sign, so -90 gives
            // -90, then 270, then 270, and 450 gives 90, then 450, then 90.
            GLMarkerOverlay.this.rotation = GLMarkerOverlay.this.rotation % 360.0f;
            GLMarkerOverlay.this.rotation = GLMarkerOverlay.this.rotation + 360.0f;
            GLMarkerOverlay.this.rotation = GLMarkerOverlay.this.rotation % 360.0f;
            rotationAxisX = anchorX;
            rotationAxisY = anchorY;
            rotationAxisZ = anchorZ;
            rotationPending = true;
        }

        @Override
        public void onAlphaChanged(float alpha) {
            GLMarkerOverlay.this.alpha = alpha;
        }

        @Override
        public void onPositionChanged(int x, int y) {
            // Moves the existing position object in place, with x as latitude and y as longitude,
            // both in E6 units. Nothing happens before a position has been applied.
            if (position != null) {
                position.setLatitudeE6(x);
                position.setLongitudeE6(y);
            }
        }

        @Override
        public void onScaleChanged(float scaleX, float scaleY) {
            GLMarkerOverlay.this.scaleX = scaleX;
            GLMarkerOverlay.this.scaleY = scaleY;
        }

        @Override
        public void onPitchChanged(float adjustPitch) {
        }
    };

    public GLMarkerOverlay(MapView2 map) {
        this.map = map;
    }

    public synchronized void setPosition(GeoPoint geoPoint) {
        if (geoPoint != null) {
            // Copies the coordinates instead of keeping the caller's object, so later changes to
            // geoPoint do not move the marker. A null argument is ignored.
            if (targetPosition == null) {
                targetPosition = new GeoPoint(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6());
            } else {
                targetPosition.setLatitudeE6(geoPoint.getLatitudeE6());
                targetPosition.setLongitudeE6(geoPoint.getLongitudeE6());
            }
            markPositionPending();
        }
    }

    protected synchronized void applyPendingPosition() {
        if (targetPending && targetPosition != null) {
            // The position object is created on the first apply and updated in place afterwards.
            // Because targetPosition is cleared, calling markPositionPending again without a new
            // setPosition does nothing.
            if (position == null) {
                position = new GeoPoint(targetPosition.getLatitudeE6(), targetPosition.getLongitudeE6());
            } else {
                position.setLatitudeE6(targetPosition.getLatitudeE6());
                position.setLongitudeE6(targetPosition.getLongitudeE6());
            }
            targetPending = false;
            targetPosition = null;
        }
    }

    protected void updateBitmap(final Bitmap bmp) {
        synchronized (bitmapLock) {
            bitmap = bmp;
            // The key combines the bitmap's toString (with the class name removed), hash code,
            // width, height, row bytes and the centre pixel. For a 100x50 bitmap the pixel at (50,
            // 25) is sampled.
            textureKey = bmp.toString();
            if (textureKey == null) {
                textureKey = "";
            }
            textureKey = textureKey.replace("android.graphics.Bitmap", "");
            int _w = bmp.getWidth();
            int _h = bmp.getHeight();
            textureKey += "@" + bmp.hashCode() + "@" + _w + "@" + _h + "@" + bmp.getRowBytes();
            textureKey += "@" + bmp.getPixel(_w / 2, _h / 2);
        }
    }

    /**
     * A null bitmap is ignored, and the previous bitmap is kept.
     */
    public void setBitmap(Bitmap bmp) {
        if (bmp != null) {
            updateBitmap(bmp);
            markBitmapReady();
        }
    }

    public void markBitmapReady() {
        synchronized (bitmapLock) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmapValid = true;
            }
        }
    }

    public synchronized void markPositionPending() {
        if (targetPosition != null) {
            targetPending = true;
        }
    }

    protected void drawContent(GL10 gl) {

    }

    protected String getName() {
        // Falls back to a name built from the per-instance id, such as "GLMarkerOverlay-7".
        return (name != null) ? name : "GLMarkerOverlay-" + getInstanceId();
    }

    @Override
    public void draw(GL10 gl) {
    }

    @Override
    public boolean hitTest(float x, float y) {
        if (!clickable) {
            return false;
        }
        // Without a hit tester, even a clickable marker reports no hit.
        if (hitTester != null) {
            ScreenPoint pos = map.getProjection().toScreenLocation(position);
            return hitTester.contains(x, y, pos);
        }
        return false;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void release() {
        map = null;
        position = null;
        hitTester = null;
    }

    @Override
    public void update() {

    }

    public void setAnimator(Animator animator) {
        this.animator = animator;
        // The overlay's listeners are installed on the animator, so the animator's updates write
        // straight into this overlay's fields.
        if (animator != null) {
            animator.setAnimatorListener(animatorListener);
            animator.setAnimatorUpdateListener(animatorUpdateListener);
        }
    }

    public boolean updateAnimation() {
        if (animator == null) {
            return false;
        }
        // The animation starts from the current position and anchor. The method returns false when
        // no animator is set, and otherwise returns the animator's result.
        return animator.startAnimation(position, anchor);
    }

    protected boolean drawWithAnimation(GL10 gl) {
        if (animator == null) {
            return false;
        } else {
            // Advances the animation by one frame and, while it is still running, asks for another
            // render so it keeps going without outside redraws. Returns true whenever an animator
            // exists, even one that has finished.
            animator.step();
            if (animator.isRunning()) { /* update screen frame */
                map.getMapController().requestRender();
            }
            return true;
        }
    }

    protected void onAnimationFinish2() {

    }
}
