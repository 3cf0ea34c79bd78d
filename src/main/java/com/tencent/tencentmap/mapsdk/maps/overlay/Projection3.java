/*
 * Converts between LatLng and screen Points in both directions, reports the visible region, and
 * converts a distance given as a double into a screen distance.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

public interface Projection3 {
	LatLng fromScreenLocation(Point point);

	VisibleRegion getVisibleRegion();

	Point toScreenLocation(LatLng latLng);

	double toScreenDistance(double dis);
}
