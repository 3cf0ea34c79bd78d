/*
 * Loader callback returning the bytes for a given key.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface Overlay {

	public byte[] load(String url);
}
