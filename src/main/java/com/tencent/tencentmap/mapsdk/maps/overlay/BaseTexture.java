/*
 * Draws the inherited four-vertex buffer as a triangle fan under whatever matrices are current,
 * textured only when the texture id is nonzero.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import javax.microedition.khronos.opengles.GL10;

public class BaseTexture extends GLDrawable {
	
	@Override
	public void onDraw(GL10 gl) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		if (textureId != 0) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

}
