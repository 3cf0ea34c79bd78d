/*
 * Pairs a string key with a GeoPoint, fixed at construction.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class KeyedValue {

	private GeoPoint value;
	private String key;

	public KeyedValue(String key, GeoPoint value) {
		this.value = value;
		this.key = key;
	}
}
