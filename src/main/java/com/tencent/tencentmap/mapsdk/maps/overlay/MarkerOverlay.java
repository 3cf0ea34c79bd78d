/*
 * Holds a marker bitmap and its geographic or screen position, turns the bitmap into a
 * BitmapSprite through the map's texture cache, and draws it with OpenGL using its rotation, alpha
 * and scale. Each draw loads or rebinds the texture, applies any pending position, advances the
 * animator, then transforms and draws the sprite. The bitmap, its key, the dirty flag and the
 * pending position pass from the setters to the draw path under the lock monitor. An Animator
 * given to setAnimator writes position, rotation, scale and alpha through the update listener. Its
 * start and end are reported to an AnimationListener by posting to the map's handler.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import javax.microedition.khronos.opengles.GL10;

public class MarkerOverlay extends GLOverlay {
    public BitmapSprite texture = null;
    protected Bitmap bitmap = null;
    /**
     * Set by markDirty2 and consumed once in loadTexture, which then uploads or rebinds the
     * current bitmap.
     */
    boolean dirty = false;
    /**
     * A zero-length array used only as a monitor that guards bitmap, bitmapKey, dirty and the
     * pending position.
     */
    protected byte[] lock = new byte[0];

    /**
     * Anchor fractions of the bitmap size; setAnchor clamps them to 0 through 1, and the default
     * is the centre.
     */
    float anchorU = 0.5F;
    float anchorV = 0.5F;

    protected float rotation = 0.0F;
    /**
     * Set by onRotationUpdate so that the next drawMarker uses the animator's axis for one frame.
     */
    protected boolean rotationPending = false;
    protected float rotationPivotX = 0.0F;
    protected float rotationPivotY = 0.0F;
    protected float rotationAxisZ = -1.0F;

    /**
     * bitmapKey is computed when a bitmap or icon is set; cacheKey copies it when the texture is
     * loaded, so getCacheKey names the texture last loaded.
     */
    protected String bitmapKey = null;
    String cacheKey = null;
    public int width = 0;
    public int height = 0;

    private boolean positionPending = false;

    protected GeoPoint position = null;
    /**
     * The next position waiting for a draw; applyPendingPosition nulls it once copied.
     */
    protected GeoPoint targetPosition = null;
    protected GeoPoint offset = null;

    protected float alpha = 1.0F;
    protected float scaleX = 1.0F;
    protected float scaleY = 1.0F;
    public boolean prepared = false;
    public boolean followNavi = false;
    public boolean collidable = true;
    public boolean clickable = true;
    private boolean useScreenPos = false;
    private int screenX = 0;
    private int screenY = 0;
    /**
     * True between the animator's start and finish callbacks.
     */
    private boolean animating = false;
    /**
     * Geographic point of the screen position when a screen-positioned animation starts;
     * onPositionUpdate measures map movement from it.
     */
    private GeoPoint animStartPos = null;
    protected MapView2 map = null;

    public Marker marker = null;
    private AnimationListener animationListener = null;

    private Animator animator = null;

    public MarkerOverlay(MapView2 map) {
        this.map = map;
    }

    public void setOptions(MarkerOptions options) {
        if (options != null) {
            setPosition(MapUtils.toGeoPoint(options.getPosition()));
            setAnchor(options.getAnchorU(), options.getAnchorV());
            setVisible(options.isVisible());
            setRotation(options.getRotation());
            setIcon(options.getIcon());
            setAlpha(options.getAlpha());
            setZIndex(options.getZIndex());
        }
    }

    public void setIcon(BitmapDescriptor icon) {
        BitmapFormatter formater = icon.getFormater();
        if (formater != null) {
            updateBitmap(formater.loadBitmap(this.map.getContext()));
            // For formatter type 7 the key built by setBitmap is kept; otherwise the formatter's
            // own key replaces it, so bitmaps with the same formatter key share one cached
            // texture.
            if (formater.getFormatType() != 7) {
                setBitmapKey(formater.getBitmapKey());
            }
        }
    }

    public void setPosition(GeoPoint point) {
        if (point != null) {
            synchronized (this.lock) {
            // The first call sets both points so drawing has a position at once.
            // applyPendingPosition nulls targetPosition, so a setPosition after any applied move
            // also takes this branch and replaces position with a new object immediately.
            if (this.targetPosition == null) {
                this.targetPosition = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
                this.position = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
            } else {
                this.targetPosition.setLatitudeE6(point.getLatitudeE6());
                this.targetPosition.setLongitudeE6(point.getLongitudeE6());
            }
            requestPositionUpdate();
            }
        }
    }

    protected void applyPendingPosition() {
        // Runs at the start of drawMarker. It copies the target into the existing position object,
        // then clears the flag and the target so the same move is not applied twice.
        synchronized (this.lock) {
        if ((this.positionPending) && (this.targetPosition != null)) {
            if (this.position == null) {
                this.position = new GeoPoint(this.targetPosition.getLatitudeE6(), this.targetPosition.getLongitudeE6());
            } else {
                this.position.setLatitudeE6(this.targetPosition.getLatitudeE6());
                this.position.setLongitudeE6(this.targetPosition.getLongitudeE6());
            }
            this.positionPending = false;
            this.targetPosition = null;
        }
        }
    }

    public GeoPoint getPosition() {
        return this.position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAnchor(float anchorU, float anchorV) {
        // Out-of-range values are clamped, not rejected: (1.3, -0.2) becomes (1, 0).
        if (anchorU > 1.0F) {
            anchorU = 1.0F;
        } else if (anchorU < 0.0F) {
            anchorU = 0.0F;
        }
        if (anchorV > 1.0F) {
            anchorV = 1.0F;
        } else if (anchorV < 0.0F) {
            anchorV = 0.0F;
        }
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        // An existing sprite gets the new anchor now; loadTexture also passes it on every frame.
        if (this.texture != null) {
            this.texture.setAnchor(this.anchorU, this.anchorV);
        }
    }

    private void setBitmapKey(String key) {
        synchronized (this.lock) {
            this.bitmapKey = key;
        }
    }

    protected void setBitmap(Bitmap d) {
        // The key joins the stripped toString, hash code, width, height, row bytes and the colour
        // of the centre pixel. A 64x48 bitmap, for example, reads pixel (32, 24). The caller must
        // pass a non-null bitmap; updateBitmap checks this.
        synchronized (this.lock) {
            this.bitmap = d;
            this.bitmapKey = d.toString();
            if (this.bitmapKey == null) {
                this.bitmapKey = "";
            }
            this.bitmapKey = this.bitmapKey.replace("android.graphics.Bitmap", "");
            int w = d.getWidth();
            int h = d.getHeight();
            this.bitmapKey = (this.bitmapKey + "@" + d.hashCode() + "@" + w + "@" + h + "@" + d.getRowBytes());

            this.bitmapKey += "@" + d.getPixel(w / 2, h / 2);
        }
    }

    public void updateBitmap(Bitmap bitmap) {
        // A null bitmap is ignored; otherwise the new bitmap is stored and marked dirty so the
        // next loadTexture uploads or rebinds it.
        if (bitmap != null) {
            setBitmap(bitmap);
            markDirty2();
        }
    }

    public void markDirty2() {
        synchronized (this.lock) {
            if ((this.bitmap != null) && (!this.bitmap.isRecycled())) {
                this.dirty = true;
            }
        }
    }

    public void requestPositionUpdate() {
        // Does nothing while there is no target, so a move must be stored in targetPosition first.
        if (this.targetPosition != null) {
            this.positionPending = true;
        }
    }

    protected void drawMarker(GL10 gl) {
        if (this.texture != null) {
            applyPendingPosition();
            if (this.position != null) {
                gl.glPushMatrix();
                gl.glLoadIdentity();

                boolean animating = stepAnimation(gl);

                ScreenPoint p;
                // While animating, the projected position is used even for a screen-positioned
                // marker, because the animator writes the geographic position. followNavi projects
                // the map's navigation centre instead of position.
                if ((!this.useScreenPos) || (this.animating)) {
                    if (this.followNavi) {
                        p = this.map.getProjection().toScreenPoint(this.map.getNaviCenter());
                    } else {
                        p = this.map.getProjection().toScreenPoint(this.position);
                    }
                } else {
                    p = new ScreenPoint(this.screenX, this.screenY);
                }
                // GL's y axis points up from the bottom, so y is flipped: with a view height of
                // 1920, p.y 400 becomes 1520.
                gl.glTranslatef((float) p.x, (float) (this.map.height - p.y), 0.0F);
                if (this.rotation != 0.0F) {
                    float rx = 0.0F;
                    float ry = 0.0F;
                    float rz = -1.0F;
                    if (this.rotationPending) {
                        rx = this.rotationPivotX;
                        ry = this.rotationPivotY;
                        rz = this.rotationAxisZ;
                        this.rotationPending = false;
                    }
                    // The marker's rotation is added to the map's rotation, so the marker turns
                    // with the map.
                    gl.glRotatef(this.rotation + this.map.getMap().getRotation(), rx, ry, rz);
                }
                boolean handledColor = false;
                if (this.alpha != 1.0F) {
                    gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);
                    handledColor = true;
                }
                if ((this.scaleX != 1.0F) || (this.scaleY != 1.0F)) {
                    gl.glScalef(this.scaleX, this.scaleY, 1.0F);
                }
                this.texture.draw(gl);
                gl.glPopMatrix();
                // The colour is reset when this method changed it or when an animation may have
                // changed alpha.
                if ((handledColor) || (animating)) {
                    gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                }
            }
        }
    }

    protected String getCacheKey() {
        // Before any texture is loaded, or when the bitmap key is null, the key falls back to one
        // built from the instance id.
        return this.cacheKey != null ? this.cacheKey : "GLMarkerOverlay-" + getInstanceId();
    }

    @Override
    public void draw(GL10 gl) {
        if (isVisible()) {
            loadTexture(gl);
            drawMarker(gl);
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        boolean hit = false;
        if (this.clickable && (this.texture != null) && (this.position != null)) {
            // Unlike drawMarker, this ignores followNavi and animating and uses screenX/screenY
            // whenever useScreenPos is set.
            ScreenPoint sp = this.useScreenPos ? new ScreenPoint(this.screenX, this.screenY) : this.map.getProjection().toScreenPoint(this.position);
            hit = this.texture.containsPoint(x, y, sp);
        }
        return hit;
    }

    public float getTextureWidth() {
        // Returns the sprite's getOffsetX value; texture must already be loaded, since it is null
        // before the first draw with a bitmap and after release.
        return this.texture.getOffsetX();
    }

    public float getTextureHeight() {
        return this.texture.getOffsetRight();
    }

    public float getTextureDepth() {
        return this.texture.getOffsetTop();
    }

    public float getRotation() {
        return this.rotation;
    }

    public boolean isScreenPositioned() {
        return this.useScreenPos;
    }

    public Point getScreenPoint() {
        return new Point(this.screenX, this.screenY);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    public boolean isAnimating() {
        return this.animating;
    }

    public boolean hasTexture() {
        return this.texture != null;
    }

    public void setAnimator(Animator animator) {
        this.animator = animator;
        if (this.animator != null) {
            this.animator.setAnimatorListener(this.animatorListener);
            this.animator.setAnimatorUpdateListener(this.animatorUpdateListener);
        }
    }

    public boolean animateTo() {
        // Returns false when no animator is set, and otherwise the animator's start result. For a
        // screen-positioned marker, the start point is the geographic point under screenX/screenY,
        // kept in animStartPos for onPositionUpdate.
        boolean result = false;
        if (this.animator != null) {
            GeoPoint pos = this.position;
            if (this.useScreenPos) {
                pos = this.map.getProjection().toGeoPoint(new ScreenPoint(this.screenX, this.screenY));

                this.animStartPos = new GeoPoint(pos);
            }
            result = this.animator.start(pos, this.offset);
        }
        return result;
    }

    protected boolean stepAnimation(GL10 gl) {
        // Returns true whenever an animator is set, whether or not it is running. A refresh is
        // requested while it runs so that the next frame is drawn.
        boolean result = true;
        if (this.animator != null) {
            this.animator.update();
            if (this.animator.isRunning()) {
                this.map.getMapController().refresh();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Posted to the map's handler, so the listener runs on that handler's thread; a null listener
     * is skipped.
     */
    private Runnable animationStartTask = new Runnable() {
        @Override
        public void run() {
            if (MarkerOverlay.this.animationListener != null) {
                MarkerOverlay.this.animationListener.onAnimationStart();
            }

        }
    };
    private Runnable animationEndTask = new Runnable() {
        @Override
        public void run() {
            if (MarkerOverlay.this.animationListener != null) {
                MarkerOverlay.this.animationListener.onAnimationEnd();
            }

        }
    };

    /**
     * Hook for subclasses; empty here, and called first in onAnimationFinish, before animStartPos
     * and animating are cleared.
     */
    protected void onAnimationFinished() {
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void update() {
    }

    @Override
    public void release() {
        // map, position and texture are dropped; draw and loadTexture read map, so the overlay is
        // not used after this.
        this.map = null;
        this.position = null;
        this.texture = null;
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationFinish() {
            MarkerOverlay.this.onAnimationFinished();
            MarkerOverlay.this.animStartPos = null;
            MarkerOverlay.this.map.handler.post(MarkerOverlay.this.animationEndTask);
            // animating is cleared last, after the end task has been posted.
            MarkerOverlay.this.animating = false;
        }

        @Override
        public void onAnimationStart() {
            // animating is set before the listener is notified, so drawMarker switches to
            // projecting position from this point on.
            MarkerOverlay.this.animating = true;
            MarkerOverlay.this.map.handler.post(MarkerOverlay.this.animationStartTask);
        }
    };
    private Animator.AnimatorUpdateListener animatorUpdateListener = new Animator.AnimatorUpdateListener() {
        @Override
        public void onPositionUpdate(int x, int y) {
            int osx = 0;
            int osy = 0;
            if (MarkerOverlay.this.position != null) {
                // A screen-positioned marker keeps following the map while it moves
                if ((MarkerOverlay.this.animating) && (MarkerOverlay.this.animStartPos != null)) {
                    GeoPoint startPoint = MarkerOverlay.this.map.getProjection().toGeoPoint(new ScreenPoint(MarkerOverlay.this.screenX, MarkerOverlay.this.screenY));

                    osx = startPoint.getLatitudeE6() - MarkerOverlay.this.animStartPos.getLatitudeE6();
                    osy = startPoint.getLongitudeE6() - MarkerOverlay.this.animStartPos.getLongitudeE6();
                }
                // x and y are written as latitude and longitude E6 into the existing position
                // object, outside the lock.
                MarkerOverlay.this.position.setLatitudeE6(osx + x);
                MarkerOverlay.this.position.setLongitudeE6(osy + y);
            }
        }

        @Override
        public void onFractionUpdate(float fraction) {
        }

        @Override
        public void onRotationUpdate(float degree, float x, float y, float z) {
            MarkerOverlay.this.rotation = degree;
            MarkerOverlay.this.rotationPivotX = x;
            MarkerOverlay.this.rotationPivotY = y;
            MarkerOverlay.this.rotationAxisZ = z;

            // Makes the next drawMarker rotate about (x, y, z) for one frame.
            MarkerOverlay.this.rotationPending = true;
        }

        @Override
        public void onScaleUpdate(float sx, float sy) {
            MarkerOverlay.this.scaleX = sx;
            MarkerOverlay.this.scaleY = sy;
        }

        @Override
        public void onAlphaUpdate(float alpha) {
            MarkerOverlay.this.alpha = alpha;
        }
    };

    /**
     * Takes one of three paths under the lock. With no sprite yet, it builds one from the bitmap,
     * reusing a cached texture id or storing the new one when the cache returns 0. When the bitmap
     * is dirty, it uploads it or rebinds a cached texture once. Otherwise it rebinds the cached
     * texture each frame.
     */
    public void loadTexture(GL10 gl) {
        synchronized (this.lock) {
            if (this.texture == null) {
                if (this.bitmap != null) {
                    this.cacheKey = this.bitmapKey;
                    String cacheKey = getCacheKey();

                    int textureId = this.map.textureCache.get(cacheKey);
                    this.texture = new BitmapSprite(gl, this.bitmap, this.anchorU, this.anchorV, textureId, this.map);
                    if (textureId == 0) {
                        this.map.textureCache.put(cacheKey, this.texture.getTextureId());
                    }
                    this.width = this.bitmap.getWidth();
                    this.height = this.bitmap.getHeight();
                }
                // Returns even when there is no bitmap; the sprite is built on a later frame once
                // a bitmap arrives.
                return;
            }
        }
        // The anchor is passed on every frame, so changes made by setAnchor before the sprite
        // existed still take effect.
        this.texture.setAnchor(this.anchorU, this.anchorV);
        synchronized (this.lock) {
            if ((this.dirty) && (this.bitmap != null) && (!this.bitmap.isRecycled())) {
                this.dirty = false;

                this.cacheKey = this.bitmapKey;
                String cacheKey = getCacheKey();

                int textureId = this.map.textureCache.get(cacheKey);
                if (textureId == 0) {
                    // On a cache miss the bitmap is uploaded and its new id stored; on a hit,
                    // another overlay's texture is shared and only the sprite's bitmap reference
                    // is updated.
                    this.texture.setBitmap(gl, this.bitmap);
                    this.map.textureCache.put(cacheKey, this.texture.getTextureId());
                } else {
                    this.texture.setTextureId(textureId);
                    this.texture.setBitmap(this.bitmap);
                }
                this.width = this.bitmap.getWidth();
                this.height = this.bitmap.getHeight();

                return;
            }
        }
        // Every other frame re-binds the cached texture, reloading it if the cache no longer holds
        // the key; a null or recycled bitmap is not uploaded.
        String cacheKey = getCacheKey();

        int textureId = this.map.textureCache.get(cacheKey);
        if (textureId == 0) {
            // After eviction from the cache, the texture cannot be rebuilt from a null or recycled
            // bitmap, so nothing is bound this frame.
            if ((this.bitmap == null) || (this.bitmap.isRecycled())) {
                return;
            }
            this.texture.setBitmap(gl, this.bitmap);
            this.map.textureCache.put(cacheKey, this.texture.getTextureId());
            this.width = this.bitmap.getWidth();
            this.height = this.bitmap.getHeight();
        } else {
            this.texture.setTextureId(textureId);
        }
    }
}
