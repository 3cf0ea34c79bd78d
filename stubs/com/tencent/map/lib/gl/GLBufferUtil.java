// Stand-in for the Tencent map engine's GL buffer helper (another name the overlays use).
package com.tencent.map.lib.gl;

import java.nio.FloatBuffer;

public class GLBufferUtil {
    public static FloatBuffer makeFloatBuffer(float[] values) {
        return GlUtil.toFloatBuffer(values);
    }
}
