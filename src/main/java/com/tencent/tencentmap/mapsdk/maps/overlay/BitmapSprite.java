/*
 * Builds a textured quad for a bitmap drawn with OpenGL ES 1.x. The bitmap is copied into the
 * top-left of a transparent power-of-two canvas, uploaded as a texture and mapped onto four
 * vertices placed around an anchor. The base sprite draws the vertex and texture-coordinate
 * buffers, and the anchor offsets also serve hit-testing. setAnchor rebuilds only the vertices,
 * the one-argument setBitmap rebuilds the geometry but keeps the current texture, and the GL
 * variant also uploads a new texture.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

public class BitmapSprite extends BaseSprite {
	/**
	 * Edge offsets from the anchor, with y pointing up: a 40x20 bitmap anchored at (0.5, 1) has
	 * offsetX -20, offsetRight 20, offsetTop 20 and offsetBottom 0.
	 */
	private int width = 0;
	private int height = 0;
	private float anchorX = 0;
	private float anchorY = 0;
	private float offsetX = 0;
	private float offsetRight = 0;
	private float offsetTop = 0;
	private float offsetBottom = 0;

	/**
	 * @param texid
	 *            之前已经处理过的纹理，非0时直接使用该纹理
	 */
	public BitmapSprite(GL10 gl, Bitmap bitmap, float anchorX, float anchorY,
			int texid, MapView2 mapview) {
		super(mapview);
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		// Smallest power of two, at least 2, that holds the bitmap: a width of 100 gives 128 and a
		// width of 1 gives 2.
		int texturewidth = 2, textureheight = 2;
		while (texturewidth < width)
			texturewidth <<= 1;
		while (textureheight < height)
			textureheight <<= 1;

		// anchorY 1 puts the anchor on the bottom edge and 0 puts it on the top edge.
		offsetX = -width * anchorX;
		offsetRight = width + offsetX;
		offsetTop = height * anchorY;
		offsetBottom = offsetTop - height;
		this.anchorX = anchorX;
		this.anchorY = anchorY;

		float[] vertices = { offsetX, offsetBottom, 0.0f, // bottom left
				width + offsetX, offsetBottom, 0.0f, // bottom right
				offsetX, offsetTop, 0.0f, // top left
				width + offsetX, offsetTop, 0.0f, // top right
		};
		vertexBuffer = com.tencent.map.lib.gl.GlUtil.toFloatBuffer(vertices);
		// Texture coordinates cover only the bitmap's part of the padded texture: 100x50 in 128x64
		// gives 0.78125 on both axes. Bottom vertices take heightRatio because bitmap row 0 sits
		// at the top.
		float widthRatio = (float) width / texturewidth;
		float heightRatio = (float) height / textureheight;
		float[] texture = { 0.0f, heightRatio, // bottom left
				widthRatio, heightRatio, // bottom right
				0.0f, 0.0f, // top left
				widthRatio, 0.0f };// top right

		this.texCoordBuffer = com.tencent.map.lib.gl.GlUtil.toFloatBuffer(texture);
		// A texid of zero means a new upload; any other value reuses that texture.
		if (texid == 0) {
			Bitmap bmp = MapUtils.createBitmap(texturewidth, textureheight,
					Bitmap.Config.ARGB_8888);
			// If the padded bitmap cannot be made, textureId becomes 0.
			if (bmp != null) {
				Canvas canvas = new Canvas(bmp);
				// Clearing to transparent keeps the padding around the bitmap invisible.
				bmp.eraseColor(Color.TRANSPARENT);
				canvas.drawBitmap(bitmap, 0, 0, fillPaint);
				textureId = com.tencent.map.lib.gl.GlUtil.loadTexture(gl, bmp);
				// Only the padded copy is recycled; the caller's bitmap is left alone.
				bmp.recycle();
			} else
				textureId = 0;
		} else {
			textureId = texid;
		}
	}

	public void setAnchor(float anchorX, float anchorY) {
		// Rebuilds only when the anchor changes; texture coordinates and the texture itself don't
		// depend on it.
		if (anchorX != this.anchorX || anchorY != this.anchorY){
			offsetX = -width * anchorX;
			offsetRight = width + offsetX;
			offsetTop = height * anchorY;
			offsetBottom = offsetTop - height;
			this.anchorX = anchorX;
			this.anchorY = anchorY;			
			
			float[] vertices = { offsetX, offsetBottom, 0.0f, // bottom left
					width + offsetX, offsetBottom, 0.0f, // bottom right
					offsetX, offsetTop, 0.0f, // top left
					width + offsetX, offsetTop, 0.0f, // top right
			};
			vertexBuffer = com.tencent.map.lib.gl.GlUtil.toFloatBuffer(vertices);
		}
	}
	
	
	/**
	 * The texture is not replaced, so textureId must already match the new bitmap's contents and
	 * padded size.
	 */
	public void setBitmap(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		int texturewidth = 2, textureheight = 2;
		while (texturewidth < width)
			texturewidth <<= 1;
		while (textureheight < height)
			textureheight <<= 1;

		offsetX = -width * anchorX;
		offsetRight = width + offsetX;
		offsetTop = height * anchorY;
		offsetBottom = offsetTop - height;

		float[] vertices = { offsetX, offsetBottom, 0.0f, // bottom left
				width + offsetX, offsetBottom, 0.0f, // bottom right
				offsetX, offsetTop, 0.0f, // top left
				width + offsetX, offsetTop, 0.0f, // top right
		};
		vertexBuffer = com.tencent.map.lib.gl.GlUtil.toFloatBuffer(vertices);
		float widthRatio = (float) width / texturewidth;
		float heightRatio = (float) height / textureheight;
		float[] texture = { 0.0f, heightRatio, // bottom left
				widthRatio, heightRatio, // bottom right
				0.0f, 0.0f, // top left
				widthRatio, 0.0f };// top right
		
		this.texCoordBuffer = com.tencent.map.lib.gl.GlUtil.toFloatBuffer(texture);
	}
	

    /**
     * Same geometry rebuild as setBitmap(Bitmap), plus a new padded upload that overwrites
     * textureId.
     */
    public void setBitmap(GL10 gl10, Bitmap bitmap) {
         width = bitmap.getWidth();
         height = bitmap.getHeight();

        int texturewidth = 2, textureheight = 2;
        while (texturewidth < width)
            texturewidth <<= 1;
        while (textureheight < height)
            textureheight <<= 1;

        offsetX = -width * anchorX;
        offsetRight = width + offsetX;
        offsetTop = height * anchorY;
        offsetBottom = offsetTop - height;

        float[] vertices = { offsetX, offsetBottom, 0.0f, // bottom left
                width + offsetX, offsetBottom, 0.0f, // bottom right
                offsetX, offsetTop, 0.0f, // top left
                width + offsetX, offsetTop, 0.0f, // top right
        };
        vertexBuffer= com.tencent.map.lib.gl.GlUtil.toFloatBuffer(vertices);
        float widthRatio = (float) width / texturewidth;
        float heightRatio = (float) height / textureheight;
        float[] texture = { 0.0f, heightRatio, // bottom left
                widthRatio, heightRatio, // bottom right
                0.0f, 0.0f, // top left
                widthRatio, 0.0f };// top right
		texCoordBuffer=com.tencent.map.lib.gl.GlUtil.toFloatBuffer(texture);
        Bitmap bmp = MapUtils.createBitmap(texturewidth, textureheight, Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            Canvas canvas = new Canvas(bmp);
            bmp.eraseColor(Color.TRANSPARENT);
            canvas.drawBitmap(bitmap, 0, 0, fillPaint);
            textureId= com.tencent.map.lib.gl.GlUtil.loadTexture(gl10, bmp);
            bmp.recycle();
        } else
        	textureId=0;
    }

	/**
	 * Draws with premultiplied-alpha blending, then restores the normal blend function.
	 */
	@Override
	public void onDraw(GL10 gl10) {
		// 1 is GL_ONE.
		gl10.glBlendFunc(1, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.onDraw(gl10);
		gl10.glBlendFunc(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Returns true if (centerX, centerY) lies within the sprite's bounds placed at point.
	 */
	public boolean containsPoint(float centerX, float centerY, ScreenPoint point) {
		// Absolute values turn the signed edges into distances. Screen y grows downward, so the
		// top distance is subtracted: for 40x20 anchored at (0.5, 1), x must lie in [px-20, px+20]
		// and y in [py-20, py].
		return centerX >= point.x - Math.abs(offsetX)
				&& centerX <= point.x + Math.abs(offsetRight)
				&& centerY <= point.y + Math.abs(offsetBottom)
				&& centerY >= point.y - Math.abs(offsetTop);
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetRight() {
		return offsetRight;
	}

	public float getOffsetTop() {
		return offsetTop;
	}
}
