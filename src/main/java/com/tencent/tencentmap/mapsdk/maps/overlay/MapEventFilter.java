/*
 * Callback that receives an overlay, a long-press flag and a GeoPoint, and returns a boolean.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface MapEventFilter {

	boolean onEvent(GLOverlay glOverlay, boolean longPress, GeoPoint geoPoint);
}
