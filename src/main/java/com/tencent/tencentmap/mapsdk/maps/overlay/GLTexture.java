/*
 * Builds a textured quad from a Bitmap, sized in pixels and placed around an anchor given as
 * fractions of the bitmap's width and height. The uploaded texture is padded to power-of-two
 * sides, so the texture coordinates cover only the bitmap's share of it. The constructor,
 * setBitmap and uploadBitmap each recompute the edges and both buffers. Only the constructor and
 * uploadBitmap create a GL texture, and setOffset only moves the quad. onDraw wraps the inherited
 * drawing in a GL_ONE, GL_ONE_MINUS_SRC_ALPHA blend.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.map.lib.gl.GLHelper;

import javax.microedition.khronos.opengles.GL10;

public class GLTexture extends IconTexture {
	private int width2;
	private int height2;
	private float offsetX;
	private float offsetY;
	private float left;
	private float right;
	private float top;
	private float bottom;

	public GLTexture(GL10 gl, Bitmap bitmap, float offsetX, float offsetY, int textureId) {
		width2 = 0;
		height2 = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		left = 0;
		right = 0;
		top = 0;
		bottom = 0;

		int newWidth = 2;
		width2 = bitmap.getWidth();
		// Finds the smallest power of two, at least 2, that is not below the width: a 100-pixel
		// bitmap gives 128, and a 1-pixel bitmap gives 2.
		for (; newWidth < width2; newWidth = newWidth << 1) {
		}
		int newHeight = 2;
		height2 = bitmap.getHeight();
		for (; newHeight < height2; newHeight = newHeight << 1) {
		}
		// Edges are measured from the anchor, with y growing upward. For width 100, height 50,
		// offsetX 0.5 and offsetY 1: left is -50, right 50, top 50 and bottom 0.
		float f1 = -width2 * offsetX;
		left = f1;
		float f2 = f1 + width2;
		right = f2;
		float f3 = height2 * offsetY;
		top = f3;
		float f4 = f3 - height2;
		bottom = f4;
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		// Corners run bottom-left, bottom-right, top-right, top-left, so the four points form the
		// fan drawn as GL_TRIANGLE_FAN.
		vertexBuffer = GLHelper.toFloatBuffer(new float[]{f1, f4, 0, f2, f4, 0, f2, f3, 0, f1, f3, 0});
		// Gives the share of the padded texture the bitmap fills, 100/128 = 0.78125 in the
		// example. v is 0 at the top corners so the bitmap's first row lands on the quad's top
		// edge.
		float f5 = (float) width2 / newWidth;
		float f7 = (float) height2 / newHeight;
		texCoordBuffer = GLHelper.toFloatBuffer(new float[]{0, f7, f5, f7, f5, 0, 0, 0});
		// A nonzero id reuses an existing texture. Zero builds one by drawing the bitmap at the
		// top-left of a cleared power-of-two bitmap and uploading that.
		if (textureId == 0) {
			Bitmap basebitmap = MapUtils.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			// If the padded bitmap cannot be created, the buffers stay set but textureId remains
			// 0.
			if (basebitmap == null) {
				this.textureId = 0;
				return;
			}
			Canvas canvas = new Canvas(basebitmap);
			// Clearing to fully transparent keeps the padding beyond the bitmap blank.
			basebitmap.eraseColor(0);
			canvas.drawBitmap(bitmap, 0, 0, fillPaint);
			this.textureId = GLHelper.loadTexture(gl, basebitmap);
			// Only the padded copy is recycled after upload; the caller's bitmap is not touched.
			basebitmap.recycle();
		} else {
			this.textureId = textureId;
		}
	}

	public void setOffset(float offsetX, float offsetY) {
		// An unchanged anchor returns early and keeps the current vertex buffer.
		if (offsetX == this.offsetX && offsetY == this.offsetY) {
			return;
		}
		float f1 = -width2 * offsetX;
		left = f1;
		float f2 = f1 + width2;
		right = f2;
		float f3 = height2 * offsetY;
		top = f3;
		float f4 = f3 - height2;
		bottom = f4;
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		// Texture coordinates are left as they are because only the position changes.
		vertexBuffer = GLHelper.toFloatBuffer(new float[]{f1, f4, 0, f2, f4, 0, f2, f3, 0, f1, f3, 0});
	}

	/**
	 * Recomputes the geometry for a new bitmap size but uploads nothing, so textureId still names
	 * the earlier texture.
	 */
	public void setBitmap(Bitmap bitmap) {
		int i = 2;
		width2 = bitmap.getWidth();
		for (; i < width2; i = i << 1) {
		}
		int j = 2;
		height2 = bitmap.getHeight();
		for (; j < height2; j = j << 1) {
		}
		float f1 = -width2 * offsetX;
		left = f1;
		float f2 = f1 + width2;
		right = f2;
		float f3 = height2 * offsetY;
		top = f3;
		float f4 = f3 - height2;
		bottom = f4;

		vertexBuffer = GLHelper.toFloatBuffer(new float[]{f1, f4, 0, f2, f4, 0, f2, f3, 0, f1, f3, 0});
		float f5 = (float) width2 / i;
		float f7 = (float) height2 / j;
		texCoordBuffer = GLHelper.toFloatBuffer(new float[]{0, f7, f5, f7, f5, 0, 0, 0});

	}

	/**
	 * Does the same as setBitmap, then uploads a padded copy and stores the new id in place of the
	 * old one. The id becomes 0 if the padded bitmap cannot be made.
	 */
	public void uploadBitmap(GL10 gl, Bitmap bitmap) {
		int i = 2;
		width2 = bitmap.getWidth();
		for (; i < width2; i = i << 1) {
		}
		int j = 2;
		height2 = bitmap.getHeight();
		for (; j < height2; j = j << 1) {
		}
		float f1 = -width2 * offsetX;
		left = f1;
		float f2 = f1 + width2;
		right = f2;
		float f3 = height2 * offsetY;
		top = f3;
		float f4 = f3 - height2;
		bottom = f4;

		vertexBuffer = GLHelper.toFloatBuffer(new float[]{f1, f4, 0, f2, f4, 0, f2, f3, 0, f1, f3, 0});
		float f5 = (float) width2 / i;
		float f7 = (float) height2 / j;
		texCoordBuffer = GLHelper.toFloatBuffer(new float[]{0, f7, f5, f7, f5, 0, 0, 0});
		Bitmap basebitmap = MapUtils.createBitmap(i, j, Bitmap.Config.ARGB_8888);
		if (basebitmap == null) {
			textureId = 0;
			return;
		}
		Canvas canvas = new Canvas(basebitmap);
		basebitmap.eraseColor(0);
		canvas.drawBitmap(bitmap, 0, 0, fillPaint);
		textureId = GLHelper.loadTexture(gl, basebitmap);
		basebitmap.recycle();
	}

	@Override
	public void onDraw(GL10 gl) {
		// The blend is switched for this draw only, then reset to GL_SRC_ALPHA,
		// GL_ONE_MINUS_SRC_ALPHA so later drawables see that state.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.onDraw(gl);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public int getTextureWidth() {
		// Returns the bitmap's own width, not the padded power-of-two width.
		return width2;
	}

	@Override
	public int getTextureHeight() {
		return height2;
	}

	public boolean isHit(float point1, float point2, ScreenPoint point) {
		// Tests a box around the screen point built from edge magnitudes. For point (200, 300)
		// with left -50, right 50, top 50 and bottom 0, it accepts x from 150 to 250 and y from
		// 250 to 300.
		if (point1 >= point.x - Math.abs(left) && point1 <= point.x + Math.abs(right) && point2 <= point.y + Math.abs(bottom)
				&& point2 >= point.y - Math.abs(top)) {
			return true;
		} else {
			return false;
		}

	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}
}
