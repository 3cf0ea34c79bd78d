/*
 * Single-method callback that is handed an integer level through onLevelChanged.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface LevelListener {
    void onLevelChanged(int level);
}
