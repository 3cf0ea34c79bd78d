/*
 * Draws a bitmap marker as a textured quad in OpenGL ES 1.x and keeps its GL texture in step with
 * the bitmap through a per-map texture cache. loadTexture creates or refreshes the texture,
 * sharing a texture id with any marker whose cache key matches. drawMarker then places the texture
 * on screen, flattening it against the map pitch and applying rotation, alpha and scale inside a
 * pushed matrix. Both methods stop early while texture is null, so the marker draws nothing until
 * loadTexture has run with a bitmap.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import javax.microedition.khronos.opengles.GL10;

public class GLBitmapOverlay extends MarkerOverlay {

    public GLTexture texture = null;

    public GLBitmapOverlay(MapView2 map) {
        super(map);
    }

    @Override
    protected void drawMarker(GL10 gl) {
        // Hidden markers and markers without a texture draw nothing, and in that case the pending
        // position is not applied either.
        if (!isVisible() || texture == null) {
            return;
        }

        // Moves a position set from another thread into position before it is read below.
        applyPendingPosition();

        if (position == null) {
            return;
        }

        gl.glPushMatrix();
        gl.glLoadIdentity();

        // The animation is stepped before the position and transform fields are read below.
        stepAnimation(gl);

        // Screen-fixed placement is used only while the marker is not animating. An animating
        // marker, like one that follows navigation, is projected from a map coordinate.
        ScreenPoint pos;
        if (isScreenPositioned() && !isAnimating()) {
            pos = new ScreenPoint(getScreenPoint().x, getScreenPoint().y);
        } else if (followNavi) {
            pos = map.getProjection().toScreenLocation(map.getNaviCenter());
        } else {
            pos = map.getProjection().toScreenLocation(position);
        }

        double transX = pos.x;
        double transY = pos.y;

        // Converts screen pixels (origin at the top left, y down) to GL coordinates centred on the
        // screen with y up, then pushes the result back by the camera distance. For example, on a
        // 1080x1920 screen the point (640, 860) becomes (100, 100).
        gl.glTranslatef((float) (transX - map.screenWidth / 2), (float) (map.screenHeight
                / 2 - transY), -map.getZDis());

        // 恢复上翻的高度角把图片平放在2D的界面
        float pitch = map.getMapController().getPitch();
        gl.glRotatef(pitch, -1, 0, 0);

        boolean alphaChanged = false;

        // The default rotation axis is (0, 0, -1).
        float rotationZ = -1.0f;
        float rotationX = 0.0f;
        float rotationY = 0.0f;

        // The map's own rotation is added only when the marker has a nonzero rotation. A pending
        // pivot axis is used for this frame only: the axis variables are local, so later frames
        // fall back to the default axis.
        if (rotation != 0.0f) {
            if (rotationPending) {
                rotationX = rotationPivotX;
                rotationY = rotationPivotY;
                rotationZ = rotationAxisZ;
                rotationPending = false;
            }
            gl.glRotatef(rotation + map.getMap().getRotation(), rotationX, rotationY, rotationZ);
        }

        if (alpha != 1.0f) {
            // All four channels take the alpha value, so 0.5 gives (0.5, 0.5, 0.5, 0.5).
            gl.glColor4f(alpha, alpha, alpha, alpha);
            alphaChanged = true;
        }

        if (scaleX != 1.0f || scaleY != 1.0f) {
            gl.glScalef(scaleX, scaleY, 1.0f);
        }

        texture.draw(gl);

        gl.glPopMatrix();

        if (alphaChanged) {
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f); // 恢复颜色设置为原始值，防止影响其他正在绘制的纹理
        }
    }

    @Override
    public void loadTexture(GL10 gl) {
        // On the first call the texture is built once a bitmap exists, reusing a cached GL texture
        // id for the same cache key. A cached id of 0 means a miss, and the new id is then stored.
        // The method returns either way, so offset and dirty handling start on the next call.
        synchronized (lock) {
            if (texture == null) {
                if (bitmap != null) {
                    cacheKey = bitmapKey;
                    String id = getCacheKey();
                    int cachedId = map.textureCache.get(id);
                    texture = new GLTexture(gl, bitmap, anchorU, anchorV, cachedId);
                    if (cachedId == 0) {
                        map.textureCache.put(id, texture.getTextureId());
                    }
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                return;
            }
        }
        // The anchor offset is refreshed on every call, so anchor changes apply without
        // re-uploading the bitmap.
        texture.setOffset(anchorU, anchorV);
        synchronized (lock) {
            // A dirty bitmap is re-uploaded only on a cache miss. On a hit the shared texture id
            // is adopted and the bitmap is only attached. Clearing dirty first means each change
            // causes one upload.
            if (dirty && bitmap != null && !bitmap.isRecycled()) {
                dirty = false;
                cacheKey = bitmapKey;
                String id = getCacheKey();
                int cachedId = map.textureCache.get(id);
                if (cachedId == 0) {
                    texture.uploadBitmap(gl, bitmap);
                    map.textureCache.put(id, texture.getTextureId());
                } else {
                    texture.setTextureId(cachedId);
                    texture.setBitmap(bitmap);
                }
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                return;
            }
        }
        // Falls through here when not dirty, and also when the bitmap is null or recycled; on a
        // cache miss a null or recycled bitmap is not uploaded.
        String id = getCacheKey();
        int cachedId = map.textureCache.get(id);
        if (cachedId == 0) {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            texture.uploadBitmap(gl, bitmap);
            map.textureCache.put(id, texture.getTextureId());
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else {
            texture.setTextureId(cachedId);
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        if (texture == null) {
            return false;
        }
        // The hit test uses the projected map position, even for markers placed at a fixed screen
        // point.
        ScreenPoint pos = map.getProjection().toScreenLocation(position);
        return texture.isHit(x, y, pos);
    }

    @Override
    public float getTextureWidth() {
        return texture.getLeft();
    }

    @Override
    public float getTextureHeight() {
        return texture.getRight();
    }

    @Override
    public float getTextureDepth() {
        return texture.getTop();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean hasTexture() {
        return (texture != null);
    }
}
