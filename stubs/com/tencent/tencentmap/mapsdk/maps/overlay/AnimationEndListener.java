// Stand-in for the Tencent map engine's animation-end listener: told when the map's queued
// actions have all run.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface AnimationEndListener {
    void onAnimationEnd();
}
