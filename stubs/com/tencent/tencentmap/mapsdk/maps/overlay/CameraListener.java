// Stand-in for the Tencent map engine's camera listener.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import javax.microedition.khronos.opengles.GL10;

public interface CameraListener {
    void onCameraChange(CameraState.ChangeType changeType);

    void onCameraIdle();

    void drawFrame(GL10 gl);
}
