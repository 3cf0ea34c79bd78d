/*
 * Draws a textured or untextured quad in screen pixels. onDraw swaps in an orthographic projection
 * the size of the viewport, draws the four vertices as a triangle fan, then restores the
 * projection and leaves the matrix mode at model-view.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

public class BaseSprite extends GLDrawable {

	protected MapView2 viewport;

    public BaseSprite(MapView2 viewport) {
        super();
        this.viewport = viewport;
    }

	@Override
	public void onDraw(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0.0f, viewport.width, 0.0f, viewport.height);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// A texture id of 0 means no texture, so texturing is switched off for this quad.
		if (textureId != 0) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

}
