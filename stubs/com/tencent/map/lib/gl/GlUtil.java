// Stand-in for the Tencent map engine's GL utilities: float buffers for OpenGL, texture upload
// through the GL the caller draws with, and the screen origin the engine draws tiles from.
package com.tencent.map.lib.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GlUtil {
    /** Screen position of the map's centre in GL coordinates; 0 until a surface is laid out. */
    public static double originX;
    public static double originY;

    public static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    public static FloatBuffer toBuffer(float[] values) {
        return toFloatBuffer(values);
    }

    /** Uploads the bitmap as a linear-filtered 2D texture and returns its id (0 when none). */
    public static int loadTexture(GL10 gl, Bitmap bitmap) {
        if (gl == null || bitmap == null) {
            return 0;
        }
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }
}
