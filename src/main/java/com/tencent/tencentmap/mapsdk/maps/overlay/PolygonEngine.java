/*
 * Abstract backend for polygon overlays: addPolygon builds a Polygon from PolygonOptions, and all
 * later edits and removal address it by string id. The package-private constructor keeps
 * implementations inside this package.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.util.List;

public abstract class PolygonEngine {
	PolygonEngine() {
	}

	/**
	 * Receives a PolygonWrapper alongside the options.
	 */
	abstract Polygon addPolygon(PolygonOptions options,
			PolygonWrapper polygonWrapper);

	abstract void clearPolygons();

	abstract void removePolygon(String id);

	abstract void setPolygonFillColor(String id, int color);

	abstract void setPolygonPoints(String id, List<LatLng> points);

	abstract void setPolygonStrokeColor(String id, int color);

	abstract void setPolygonStrokeWidth(String id, float width);

	abstract void setPolygonVisible(String id, boolean visible);

	abstract void setPolygonZIndex(String id, float zIndex);
}
