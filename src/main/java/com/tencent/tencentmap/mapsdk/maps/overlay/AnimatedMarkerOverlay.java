/*
 * Draws a marker sprite with OpenGL at a projected or fixed screen point, tests touches against
 * it, and steps through a disappear, marker-changed, appear animation sequence when its content
 * changes. A new bitmap or position is only marked ready while the marker is shown; otherwise it
 * is held back until the sequence reaches the marker-changed step, or until updateVisibility runs
 * with animation turned off. draw loads or rebinds the texture through the map's texture cache
 * before drawContent transforms and draws it. hitTest uses the same shifted anchor point as
 * drawing and records where inside the bitmap a touch landed. updateVisibility and
 * onAnimationFinish2 pass control back and forth, one step per finished animator.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

public class AnimatedMarkerOverlay extends GLMarkerOverlay {
    /**
     * The two horizontal offsets are averaged, so (-10, 30) moves the anchor 10 px right, and
     * offsetY raises it by that many pixels; drawContent and hitTest apply the same shift.
     */
    private float offsetXLeft = 0.0F;
    private float offsetXRight = 0.0F;
    private float offsetY = 0.0F;

    /**
     * Touch offset inside the bitmap box from the last hitTest: -1 each after a miss, and left
     * unchanged when no sprite has been loaded yet.
     */
    public int touchX = 0;
    public int touchY = 0;

    private Bitmap pressBitmap = null;
    private boolean pressed = false;

    private boolean enabled = true;

    private AnimationState state = AnimationState.None;
    /**
     * While false, setBitmap and setPosition store new values without marking them ready, and
     * setPressed refuses to press.
     */
    private boolean shown = false;
    /**
     * When false, updateVisibility runs no animators and releases the held bitmap and position at
     * once.
     */
    private boolean animateEnabled = true;
    /**
     * Forces every updateVisibility call to start at the marker-changed step, so no disappear
     * animation is played.
     */
    private boolean skipMarkerChange = false;

    /**
     * When set, drawing and hit testing use fixedX/fixedY as the screen point instead of
     * projecting position.
     */
    private boolean fixedPosition = false;
    private int fixedX = 0;
    private int fixedY = 0;

    public AnimatedMarkerOverlay(MapView2 map) {
        super(map);
        this.locked = true;
    }

    @Override
    protected void drawContent(GL10 gl) {
        // The sprite is created by loadTexture, which draw calls first; without it nothing is
        // drawn.
        if ((isVisible()) && (this.hitTester != null)) {
            applyPendingPosition();
            if (this.position != null) {
                gl.glPushMatrix();
                gl.glLoadIdentity();

                // Records whether an animation drove this frame; the colour is reset after drawing
                // only in that case.
                boolean animating = drawWithAnimation(gl);

                ScreenPoint p;
                if (this.fixedPosition) {
                    p = new ScreenPoint(this.fixedX, this.fixedY);
                } else {
                    p = this.map.getProjection().toScreenPoint(this.position);
                }

                double x = p.x;
                double y = p.y;
                x += (this.offsetXLeft + this.offsetXRight) / 2.0F;
                y -= this.offsetY;
                // Screen coordinates have their origin at the top left with y growing downward;
                // this moves the origin to the view centre, turns y upward and pushes the sprite
                // back by the map's z distance. Example: in a 1080x1920 view, point (540, 960)
                // gives translation (0, 0, -zDis).
                gl.glTranslatef((float) (x - this.map.width / 2), (float) (this.map.height / 2 - y), -this.map.getZDis());

                if (this.rotation != 0.0F) {
                    float rx = 0.0F;
                    float ry = 0.0F;
                    float rz = -1.0F;
                    // An axis delivered with a rotation is used for this frame only; clearing the
                    // flag makes later frames rotate about (0, 0, -1).
                    if (this.rotationPending) {
                        rx = this.rotationAxisX;
                        ry = this.rotationAxisY;
                        rz = this.rotationAxisZ;
                        this.rotationPending = false;
                    }
                    gl.glRotatef(this.rotation, rx, ry, rz);
                }
                if (this.alpha != 1.0F) {
                    // All four channels are scaled by alpha, so the texture fades uniformly.
                    gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);
                }
                if ((this.scaleX != 1.0F) || (this.scaleY != 1.0F)) {
                    gl.glScalef(this.scaleX, this.scaleY, 1.0F);
                }
                this.hitTester.draw(gl);
                gl.glPopMatrix();
                if (animating) {
                    gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                }
            }
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        boolean hit = false;
        if (this.hitTester == null) {
            hit = false;
        } else {
            ScreenPoint sp;
            if (this.fixedPosition) {
                sp = new ScreenPoint(this.fixedX, this.fixedY);
            } else {
                sp = this.map.getProjection().toScreenPoint(this.position);
            }
            sp.x += (this.offsetXRight + this.offsetXLeft) / 2.0F;
            sp.y -= this.offsetY;
            hit = this.hitTester.contains(x, y, sp);
            if (hit) {
                // The anchor is the bottom centre of the bitmap box. Example: sp (500, 800), a
                // 40x60 bitmap and a touch at (510, 790) give left 480 and top 740, so touchX is
                // 30 and touchY is 50.
                int left = (int) sp.x - this.width / 2;
                int top = (int) sp.y - this.height;
                this.touchX = ((int) x - left);
                this.touchY = ((int) y - top);
            } else {
                this.touchX = -1;
                this.touchY = -1;
            }
        }
        return hit;
    }

    public void setOffset(float offsetXLeft, float offsetXRight, float offsetY) {
        this.offsetXLeft = offsetXLeft;
        this.offsetXRight = offsetXRight;
        this.offsetY = offsetY;
    }

    public void setAnimateEnabled(boolean animateEnabled) {
        this.animateEnabled = animateEnabled;
    }

    /**
     * Runs one step of the sequence None, DisAppear, MarkerChanged, Appear. A step that has an
     * animator starts it and returns, and onAnimationFinish2 calls back here for the next step. A
     * step without an animator falls through to the next one in the same call. Once the state is
     * Appear, a call with skipDisappear false does nothing unless skipMarkerChange is set, so
     * starting the sequence again needs skipDisappear true.
     */
    public synchronized void updateVisibility(boolean skipDisappear) {
        if (!this.animateEnabled) {
            markBitmapReady();
            markPositionPending();
            this.shown = true;
            this.map.getMapController().refresh();
        } else {
            // Passing skipDisappear resets the state to None, and the running animator is
            // cancelled with its end callback fired. When skipMarkerChange is true, the state is
            // forced to MarkerChanged, so the sequence goes straight to Appear.
            if (skipDisappear) {
                this.state = AnimationState.None;
            }
            if (this.skipMarkerChange) {
                this.state = AnimationState.MarkerChanged;
            }
            if ((skipDisappear) && (this.animator != null) && (this.animator.isRunning())) {
                this.animator.cancel();
                if (this.animationListener != null) {
                    this.animationListener.onAnimationEnd();
                }
            }
            if (this.animationListener != null) {
            }
            if (this.state == AnimationState.None) {
                this.state = AnimationState.DisAppear;
                if (this.map.disappearAnimator != null) {
                    setAnimator(this.map.disappearAnimator);
                    updateAnimation();
                    return;
                }
            }
            if (this.state == AnimationState.DisAppear) {
                this.state = AnimationState.MarkerChanged;
                if (this.map.markerChangedAnimator != null) {
                    setAnimator(this.map.markerChangedAnimator);
                    updateAnimation();
                    return;
                }
                // With no marker-changed animator, the held bitmap and position are released and
                // the marker shown now, and the same call goes on to the Appear step.
                markBitmapReady();
                markPositionPending();
                this.shown = true;
                this.map.getMapController().refresh();
            }
            if (this.state == AnimationState.MarkerChanged) {
                this.state = AnimationState.Appear;
                if (this.map.appearAnimator != null) {
                    setAnimator(this.map.appearAnimator);
                    updateAnimation();
                }
            }
        }
    }

    @Override
    protected void onAnimationFinish2() {
        if (this.state == AnimationState.MarkerChanged) {
            markBitmapReady();
            markPositionPending();
            this.map.getMapController().refresh();
        }
        if (this.state != AnimationState.Appear) {
            updateVisibility(false);
        } else {
            this.shown = true;
            this.map.getMapController().refresh();
        }
    }

    public void setSkipMarkerChange(boolean skipMarkerChange) {
        this.skipMarkerChange = skipMarkerChange;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    @Override
    protected void updateBitmap(Bitmap d) {
        // The key joins the bitmap's toString without the class name, its hash code, width,
        // height, row bytes and the current thread's CPU milliseconds, so the same bitmap set
        // twice can get two different keys and therefore two cache entries.
        synchronized (this.bitmapLock) {
            this.bitmap = d;
            this.textureKey = d.toString();
            if (this.textureKey == null) {
                this.textureKey = "";
            }
            this.textureKey = this.textureKey.replace("android.graphics.Bitmap", "");
            int w = d.getWidth();
            int h = d.getHeight();
            this.textureKey = (this.textureKey + "@" + d.hashCode() + "@" + w + "@" + h + "@" + d.getRowBytes());

            this.textureKey += "@" + SystemClock.currentThreadTimeMillis();
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // The previous bitmap is recycled before it is replaced, so nothing else may keep
            // drawing with it; a null argument is ignored and the current bitmap stays.
            if ((this.bitmap != null) && (!this.bitmap.isRecycled())) {
                this.bitmap.recycle();
            }
            updateBitmap(bitmap);
            if (this.shown) {
                markBitmapReady();
            }
        }
    }

    public void setAnchor(GeoPoint p) {
        this.anchor = p;
    }

    @Override
    public synchronized void setPosition(GeoPoint p) {
        // Only targetPosition is written here. While the marker is hidden the move is not marked
        // pending, so it waits for updateVisibility to release it.
        if (p != null) {
            if (this.targetPosition == null) {
                this.targetPosition = new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
            } else {
                this.targetPosition.setLatitudeE6(p.getLatitudeE6());
                this.targetPosition.setLongitudeE6(p.getLongitudeE6());
            }
            if (this.shown) {
                markPositionPending();
            }
        }
    }

    /**
     * With hitTester dropped and both bitmaps recycled and nulled, loadTexture finds no bitmap to
     * build from, so nothing is drawn until a new bitmap is set.
     */
    public void recycle() {
        if (this.hitTester != null) {
            this.hitTester = null;
        }
        if ((this.bitmap != null) && (!this.bitmap.isRecycled())) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        if ((this.pressBitmap != null) && (!this.pressBitmap.isRecycled())) {
            this.pressBitmap.recycle();
            this.pressBitmap = null;
        }
    }

    public void setPressBitmap(Bitmap pressBitmap) {
        // Any previous press bitmap is recycled; passing null means the pressed state falls back
        // to the normal bitmap.
        if ((this.pressBitmap != null) && (!this.pressBitmap.isRecycled())) {
            this.pressBitmap.recycle();
        }
        this.pressBitmap = pressBitmap;
    }

    /**
     * Takes one of three paths. With no sprite yet, it builds an ArrowSprite from the bitmap,
     * reusing a cached texture id and storing the new id when the cache returns 0. With a sprite
     * and bitmapValid set, it uploads or rebinds the new bitmap once and clears the flag.
     * Otherwise it rebinds the normal or pressed texture each frame and uploads it again if the
     * cache no longer holds it.
     */
    public void loadTexture(GL10 gl) {
        if (this.hitTester == null) {
            synchronized (this.bitmapLock) {
                if (this.bitmap != null) {
                    this.name = this.textureKey;
                    String cacheKey = getName();
                    int textureId = this.map.textureCache.get(cacheKey);
                    this.hitTester = new ArrowSprite(gl, this.bitmap, 2, textureId);
                    if (textureId == 0) {
                        this.map.textureCache.put(cacheKey, this.hitTester.getTextureId());
                    }
                    this.width = this.bitmap.getWidth();
                    this.height = this.bitmap.getHeight();
                }
            }
        } else {
            synchronized (this.bitmapLock) {
                if ((this.bitmapValid) && (this.bitmap != null) && (!this.bitmap.isRecycled())) {
                    this.bitmapValid = false;
                    this.name = this.textureKey;
                    String cacheKey = getName();
                    int textureId = this.map.textureCache.get(cacheKey);
                    if (textureId == 0) {
                        this.hitTester.loadTexture(gl, this.bitmap);
                        this.map.textureCache.put(cacheKey, this.hitTester.getTextureId());
                    } else {
                        this.hitTester.setTextureId(textureId);
                    }
                    this.width = this.bitmap.getWidth();
                    this.height = this.bitmap.getHeight();

                    return;
                }
            }
            // The pressed state uses its own bitmap under a separate cache key
            Bitmap bitmap = this.bitmap;
            String cacheKey = getName();
            if ((this.pressed) && (this.pressBitmap != null)) {
                cacheKey = cacheKey + "_press";
                bitmap = this.pressBitmap;
            }
            int textureId = this.map.textureCache.get(cacheKey);
            if (textureId == 0) {
                this.hitTester.loadTexture(gl, bitmap);
                this.map.textureCache.put(cacheKey, this.hitTester.getTextureId());
                // Width and height follow the bitmap just uploaded; a rebind from the cache leaves
                // them as they were.
                this.width = bitmap.getWidth();
                this.height = bitmap.getHeight();
            } else {
                this.hitTester.setTextureId(textureId);
            }
        }
    }

    /**
     * Steps run in the order None, DisAppear, MarkerChanged, Appear, and the state stays at Appear
     * after the last step.
     */
    private enum AnimationState {
        None, Appear, DisAppear, MarkerChanged
    }

    /**
     * Returns whether the request differs from the previous flag, not whether the flag changed.
     * Example: pressing a hidden, unpressed marker returns true but leaves pressed false.
     */
    public boolean setPressed(boolean satus) {
        boolean update = this.pressed != satus;
        this.pressed = satus;
        if ((this.pressed) && (!this.shown)) {
            this.pressed = false;
        }
        return update;
    }

    @Override
    public void draw(GL10 gl) {
        // Loading comes first, so a sprite built in this frame is also drawn in this frame.
        if (isVisible()) {
            loadTexture(gl);
            drawContent(gl);
        }
    }

    public void setFixedPosition(boolean fixedPosition) {
        this.fixedPosition = fixedPosition;
    }

    public void setFixedPoint(int x, int y) {
        this.fixedX = x;
        this.fixedY = y;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
