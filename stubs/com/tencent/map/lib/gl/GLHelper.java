// Stand-in for the Tencent map engine's GL helper (another name the overlays use).
package com.tencent.map.lib.gl;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {
    public static int loadTexture(GL10 gl, Bitmap bitmap) {
        return GlUtil.loadTexture(gl, bitmap);
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        return GlUtil.toFloatBuffer(values);
    }
}
