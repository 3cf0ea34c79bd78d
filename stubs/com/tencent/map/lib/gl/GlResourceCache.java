// Stand-in for the Tencent map engine's GL resource cache: counts the GL contexts it was told
// about; the native engine's cached textures are not rebuilt here.
package com.tencent.map.lib.gl;

public class GlResourceCache extends RenderHelper {
    private final int capacity;
    private int glGeneration;

    public GlResourceCache(int capacity) {
        this.capacity = capacity;
    }

    /** A new GL context was made: anything cached for the old one is stale. */
    public void onGlCreated() {
        glGeneration++;
    }
}
