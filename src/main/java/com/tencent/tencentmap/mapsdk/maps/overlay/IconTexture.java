/*
 * Uploads a bitmap as a power-of-two OpenGL texture and describes a quad of the bitmap's pixel
 * size, centered horizontally on the origin. Texture coordinates are limited to the bitmap's part
 * of the texture, and the base class draws the buffers.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class IconTexture extends BaseTexture {

	/**
	 * The bitmap's own size, not the padded texture size that the getter names suggest.
	 */
	protected int width, height;
	public IconTexture() {
		super();
	}
	public IconTexture(GL10 gl, Bitmap bitmap, int anchor, int texid) {
		super();
		int texw = bitmap.getWidth(), texh = bitmap.getHeight();
		width = texw;
		height = texh;
		int texturewidth = 2, textureheight = 2;
		while (texturewidth < texw)
			texturewidth <<= 1;
		while (textureheight < texh)
			textureheight <<= 1;
		// Integer division: a width of 41 gives -20 and 20, so the quad is 40 wide.
		float w = - texw / 2, w2 = texw / 2, h = 0, h2 = texh;
		// anchor 1: vertically centered, otherwise anchored at the bottom
		if (anchor == 1){
			h = -texh / 2;
			h2 = texh / 2;
		}
		float[] vertices = {
                w, h, 0.0f, //bottom left
                w2, h, 0.0f, //bottom right
                w, h2, 0.0f,  //top left
                w2, h2, 0.0f,   //top right
		    };
		this.vertexBuffer = com.tencent.map.lib.gl.GlUtil.toFloatBuffer(vertices);
		float widthRatio = (float) texw / (float) texturewidth;
		float heightRatio = (float) texh / (float) textureheight;
		float[] texture = { 
				0.0f, heightRatio, // bottom left
				widthRatio, heightRatio, // bottom right
				0.0f, 0.0f, // top left
				widthRatio, 0.0f // top right
		};
		this.texCoordBuffer = com.tencent.map.lib.gl.GlUtil.toFloatBuffer(texture);
		// A nonzero texid reuses an existing texture; if the resize returns null, textureId keeps
		// the base value.
		if (texid == 0) {
			Bitmap bmp = BitmapScaler.resize(bitmap, texturewidth, textureheight);
			if (bmp != null){
				this.textureId = com.tencent.map.lib.gl.GlUtil.loadTexture(gl, bmp);
				bmp.recycle();
			}
		} else {
			this.textureId = texid;
		}
	}
	
	/** 
	 * Draws with premultiplied-alpha blending, then restores the normal blend function.
	 */
	@Override
	public void onDraw(GL10 gl10) {
		gl10.glBlendFunc(1, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.onDraw(gl10);
		gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	
	public int getTextureWidth() {
		return width;
	}

	public int getTextureHeight() {
		return height;
	}

}
