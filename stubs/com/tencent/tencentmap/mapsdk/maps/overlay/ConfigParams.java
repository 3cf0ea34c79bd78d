// Stand-in for the Tencent map engine's folder settings given to the engine.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface ConfigParams {
    String getConfigDir();

    String getRenderCacheDir();

    String getSatCacheDir();
}
