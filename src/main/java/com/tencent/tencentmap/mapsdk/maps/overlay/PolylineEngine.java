/*
 * Abstract backend for polyline overlays: addPolyline builds a Polyline from options and a
 * PolylineWrapper, and styling, points, visibility and removal then address it by string id. A
 * single click listener is set for the whole engine, not per line.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.List;

public abstract class PolylineEngine {
	PolylineEngine() {
	}

	abstract Polyline addPolyline(PolylineOptions options, PolylineWrapper polylineWrapper);

	abstract void clearPolylines();

	/**
	 * A second id-based removal-style operation, separate from removePolyline.
	 */
	abstract void erasePolyline(String id);

	abstract void removePolyline(String id);

	abstract void setOnPolylineClickListener(TencentMap.OnPolylineClickListener listener);

	abstract void setPolylineColor(String id, int color);

	/**
	 * Takes two int arrays, colours and colour indexes, for the polyline with the given id.
	 */
	abstract void setPolylineColorStops(String id, int colors[],
			int colorIndexes[]);

	/**
	 * Sets the dash pattern as two ints, a length and a gap.
	 */
	abstract void setPolylineDash(String id, int length, int gap);

	abstract void setPolylineDotted(String id, boolean dotted);

	abstract void setPolylineGeodesic(String id, boolean isGeodesic);

	abstract void setPolylinePoints(String id, List<LatLng> latLngs);

	abstract void setPolylineTitle(String id, String txt);

	abstract void setPolylineVisible(String id, boolean visible);

	abstract void setPolylineWidth(String id, float width);

	abstract void setPolylineZIndex(String id, float zIndex);
}
