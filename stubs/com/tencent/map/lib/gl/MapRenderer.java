// Stand-in for the Tencent map engine's renderer type; only its callback interface is named by
// the overlay code.
package com.tencent.map.lib.gl;

public class MapRenderer {
    /** What the native engine calls back into Java: it asks for the overlay data under an id. */
    public interface EngineCallback {
        void removeOverlayData(String id);
    }
}
