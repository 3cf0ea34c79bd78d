// Stand-in for the Tencent map engine's map change listener.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import javax.microedition.khronos.opengles.GL10;

public interface OnMapChangeListener {
    void onMapChanged();

    void onDraw(GL10 gl);
}
