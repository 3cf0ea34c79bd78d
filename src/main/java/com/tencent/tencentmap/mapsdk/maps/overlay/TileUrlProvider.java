/*
 * Maps a tile's x, y and zoom to the URL that TileOverlay downloads.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface TileUrlProvider {
	String getTileUrl(int x , int y, int z);
}
