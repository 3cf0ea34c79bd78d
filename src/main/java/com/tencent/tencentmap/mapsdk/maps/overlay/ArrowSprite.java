/*
 * Draws a textured quad sprite in OpenGL ES and can then draw a scaled-down, flat-coloured copy of
 * the same quad as an arrow mark. loadTexture must run first: it builds vertexBuffer and
 * texCoordBuffer and uploads the bitmap padded to power-of-two sides. onDraw calls the superclass
 * draw and then reuses vertexBuffer in drawArrow. anchorMode 1 centres the quad vertically on its
 * origin, while any other value puts its bottom edge at zero; the edge getters and contains follow
 * the same rule.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.tencent.map.lib.gl.GlUtil;

import javax.microedition.khronos.opengles.GL10;

public class ArrowSprite extends IconTexture
{

    public static int borderColor;
    public static boolean showArrow;
    public static float scaleX;
    public static float scaleY;
    public int anchorMode;

    public ArrowSprite(GL10 gl10, Bitmap bitmap, int i, int j)
    {
        super(gl10, bitmap, i, j);
        anchorMode = 2;
        anchorMode = i;
    }

    public float getLeft()
    {
        return -getTextureWidth() / 2;
    }

    public float getRight()
    {
        return getTextureWidth() / 2;
    }

    /**
     * Mode 1 puts the origin at mid-height, so a 40-high texture gives top 20 and bottom -20. Any
     * other mode gives top 40 and bottom 0.
     */
    public float getTop()
    {
        float f = getTextureHeight();
        if (anchorMode == 1)
            f /= 2.0F;
        return f;
    }

    public float getBottom()
    {
        return getTop() - getTextureHeight();
    }

    /**
     * Tests (f, f1) against the sprite's box placed around screenpoint, using edge magnitudes with
     * screen y growing downward. For a 40-high sprite that is not in mode 1, the box spans
     * screenpoint.y - 40 to screenpoint.y.
     */
    public boolean contains(float f, float f1, ScreenPoint screenpoint)
    {
        float f2 = getLeft();
        float f3 = getRight();
        float f4 = getTop();
        float f5 = getBottom();
        boolean flag;
        if (f >= screenpoint.x - Math.abs(f2) && f <= Math.abs(f3) + screenpoint.x && f1 <= screenpoint.y + Math.abs(f5) && f1 >= screenpoint.y - Math.abs(f4))
            flag = true;
        else
            flag = false;
        return flag;
    }

    public void loadTexture(GL10 gl10, Bitmap bitmap)
    {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Finds the smallest power of two, at least 2, that is not below the width; a width of 100
        // gives 128.
        int i = 2;
        do
        {
            if (i >= width)
                break;
            i <<= 1;
        } while (true);
        int j = 2;
        do
        {
            if (j >= height)
                break;
            j <<= 1;
        } while (true);
        float f = -width / 2;
        float f1 = -f;
        float f2;
        float f3;
        if (anchorMode == 1)
        {
            f2 = height / 2;
            f3 = -f2;
        } else
        {
            f2 = height;
            f3 = 0.0F;
        }
        vertexBuffer = GlUtil.toBuffer(new float[] {f, f3, 0.0F, f1, f3, 0.0F, f1, f2, 0.0F, f, f2, 0.0F});
        // Texture coordinates cover only the bitmap's share of the padded texture, e.g. 100/128 =
        // 0.78125. v runs from f5 at the bottom vertices to 0 at the top, because bitmap row 0 is
        // the top.
        float f4 = (float)width / i;
        float f5 = (float)height / j;
        texCoordBuffer = GlUtil.toBuffer(new float[] {0.0F, f5, f4, f5, f4, 0.0F, 0.0F, 0.0F});
        // texture sizes are rounded up to powers of two
        Bitmap bitmap1 = MapUtils.createBitmap(i, j, Bitmap.Config.ARGB_8888);
        // If the padded bitmap cannot be allocated, textureId is set to 0 and nothing is uploaded.
        if (bitmap1 != null)
        {
            Canvas canvas = new Canvas(bitmap1);
            bitmap1.eraseColor(0);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, fillPaint);
            textureId = GlUtil.loadTexture(gl10, bitmap1);
            bitmap1.recycle();
        } else
        {
            textureId = 0;
        }
    }

    @Override
    public void onDraw(GL10 gl10)
    {
        // Both draws blend with source factor one (premultiplied alpha); afterwards the
        // source-alpha factor is restored for later drawing.
        gl10.glBlendFunc(1, 771);
        super.onDraw(gl10);
        if (showArrow)
            drawArrow(gl10);
        gl10.glBlendFunc(770, 771);
    }

    public void drawArrow(GL10 gl10)
    {
        gl10.glPushMatrix();
        // Culls front faces and scales the sprite's own quad by scaleX and scaleY about the
        // origin. It then draws the quad as an untextured triangle fan in borderColor. The push
        // and pop keep the scale from reaching later draws, and back-face culling is restored at
        // the end.
        gl10.glCullFace(1028);
        gl10.glScalef(scaleX, scaleY, 1.0F);
        float f = MapUtils.colorToFloat(Color.alpha(borderColor));
        gl10.glColor4f(MapUtils.colorToFloat(Color.red(borderColor)), MapUtils.colorToFloat(Color.green(borderColor)), MapUtils.colorToFloat(Color.blue(borderColor)), f);
        gl10.glVertexPointer(3, 5126, 0, vertexBuffer);
        gl10.glDisable(3553);
        gl10.glDrawArrays(6, 0, 4);
        gl10.glCullFace(1029);
        gl10.glPopMatrix();
    }

    static 
    {
        borderColor = Color.argb(230, 243, 243, 243);
        showArrow = true;
        scaleX = 0.75F;
        scaleY = 0.7F;
    }
}
