// Stand-in for the Tencent map engine's data source: where the engine gets folders, data,
// textures and callbacks.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface TileDataSource {
    ConfigParams getConfigParams();

    Callback getCallback();

    Overlay getOverlay();

    TextureNameSource getTextureNameSource();
}
