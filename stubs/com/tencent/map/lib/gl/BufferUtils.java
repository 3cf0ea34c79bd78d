// Stand-in for the Tencent map engine's GL buffer helper: copies floats into a direct,
// native-order buffer as OpenGL reads them.
package com.tencent.map.lib.gl;

import java.nio.FloatBuffer;

public class BufferUtils {
    public static FloatBuffer toFloatBuffer(float[] values) {
        return GlUtil.toFloatBuffer(values);
    }
}
