package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Paint;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base for OpenGL quads. It holds the texture id (0 meaning none) and the vertex and
 * texture-coordinate buffers that subclasses fill, plus two shared paints. draw always calls
 * onDraw and returns true.
 */
public abstract class GLDrawable {
	public static Paint strokePaint;
	protected static Paint fillPaint;
	protected int textureId;
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer texCoordBuffer;
	
	static {
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint = new Paint();
		fillPaint.setAntiAlias(false);
	}
	
	public GLDrawable() {
		textureId = 0;
	}
	
	public final boolean draw(GL10 gl) {
		onDraw(gl);
		return true;
	}
	
	protected void onDraw(GL10 gl) {
		
	}

	public final int getTextureId() {
		return textureId;
	}

	public final void setTextureId(int textureId) {
		this.textureId = textureId;
	}


}
