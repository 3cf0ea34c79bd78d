/*
 * Wraps a bitmap uploaded as a GL texture and registers its id under the tile key with the owning
 * overlay, with one constructor per overlay type. Drawing goes through BaseTexture under a
 * different blend function.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.tencent.map.lib.gl.GlUtil;

import javax.microedition.khronos.opengles.GL10;

public class TextureTile extends BaseTexture {
	public GL10 gl;
	private String key;

	public TextureTile(Bitmap bitmap, GL10 gpu, TileOverlay map, String key) {
		this.gl = gpu;
		float screenHeight = -512 / 2;
		float screenWidth = 256;
		float y = 256;
		float x = -512 / 2;
		this.key = key;
		vertexBuffer = GlUtil.toFloatBuffer(new float[] {});

		texCoordBuffer = GlUtil.toFloatBuffer(new float[] {});

		this.textureId = uploadTexture(gpu, bitmap);
		map.getTextureCache().put(this.key, this.textureId);
	}

	public TextureTile(Bitmap bitmap, GL10 gpu, HeatOverlay2 map, String key) {
		this.gl = gpu;
		this.key = key;
		float screenHeight = -256 / 2;
		float screenWidth = 128;
		float y = 128;
		float x = -256 / 2;

		this.vertexBuffer = GlUtil.toFloatBuffer(new float[] {});

		this.texCoordBuffer = GlUtil.toFloatBuffer(new float[] {});

		this.textureId = uploadTexture(gpu, bitmap);
		map.getDrawer().put(this.key, this.textureId);
	}

	/**
	 * Creates one texture, binds it, sets four parameters and uploads the bitmap as level 0; the
	 * texture stays bound after return. This must run on the thread that owns the GL context.
	 */
	public static int uploadTexture(GL10 gl, Bitmap bitmap) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);

		int textureId = textures[0];
		gl.glBindTexture(3553, textureId);

		gl.glTexParameterf(3553, 10241, 9729.0F);

		gl.glTexParameterf(3553, 10240, 9729.0F);

		gl.glTexParameterf(3553, 10242, 33071.0F);

		gl.glTexParameterf(3553, 10243, 33071.0F);

		GLUtils.texImage2D(3553, 0, bitmap, 0);

		return textureId;
	}

	@Override
	public void onDraw(GL10 gl) {
		// The base draw runs under blend function (1, 771), and (770, 771) is set afterwards for
		// later drawing.
		gl.glBlendFunc(1, 771);
		super.onDraw(gl);
		gl.glBlendFunc(770, 771);
	}
}
