// Stand-in for the Tencent map engine's map context: what the engine parts reach each other
// through (MapEngine2 is the one implementation).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Rect;

public interface MapContext {
    GestureManager getConfig();

    MapEngine getEngine();

    MapParam getCamera();

    MessageDispatcher getMessageDispatcher();

    Projection3 getProjection();

    Rect getViewport();

    TouchHandler getTouchHandler();
}
