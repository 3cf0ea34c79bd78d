/*
 * Converts between latitude/longitude, world pixels and screen coordinates for a square world of
 * 268435456 (2^28) units. The current centre and zoom are read from the map's MapParam on each
 * call.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.map.lib.gl.GlUtil;

public class MercatorProjection {
	private double worldSize = 2.68435456E8D;
	private double halfWorld;
	private double radianScale;
	private MapParam mapParam;
	private double degreeScale;

	public MercatorProjection(MapView2 mapContext) {
		this.halfWorld = (this.worldSize / 2.0D);
		this.degreeScale = (this.worldSize / 360.0D);
		this.radianScale = (this.worldSize / 6.283185307179586D);

		this.mapParam = mapContext.getMapParam();
	}

	public MapParam getMapParam() {
		return mapParam;
	}

	public ScreenPoint toScreen(ScreenPoint point) {
		ScreenPoint middle = mapParam.getCenterPoint();
		// Offsets the point from the map centre and flips y, so world y and screen y run in
		// opposite directions around GlUtil's origin.
		double x = (GlUtil.originX + (point.x - middle.x));
		double y = (GlUtil.originY - (point.y - middle.y));
		return new ScreenPoint(x, y);
	}

	public ScreenPoint toWorld(ScreenPoint point) {
		double scale = getCurrentScale();
		ScreenPoint local = new ScreenPoint();
		local.x = (point.x / scale);
		local.y = (point.y / scale);
		return local;
	}

	public double getCurrentScale() {
		int zoom = this.mapParam.getZoomLevel();
		return scaleForZoom(zoom);
	}

	public double scaleForZoom(int zoom) {
		// Zoom 20 gives 1.0, and zoom 10 gives 1/1024.
		return (1 << zoom) / 1048576.0D;
	}

	// Spherical Mercator projection of a point given in microdegrees into world pixels
	public ScreenPoint latLngToPixel(GeoPoint point) {
		// A null point yields (0, 0).
		double x = 0.0;
		double y = 0.0;

		if (point != null) {
			double siny = Math.sin(point.getLatitudeE6() / 1.0E6D * 0.017453292519943295D);

			// Clamping keeps the log finite at the poles, where siny would reach ±1.
			siny = Math.min(Math.max(siny, -0.9999D), 0.9999D);

			// Latitude 0 and longitude 90 map to (201326592, 134217728): the centre plus a quarter
			// of the world in x.
			x = this.halfWorld + point.getLongitudeE6() / 1.0E6D * this.degreeScale;
			y = this.halfWorld + 0.5D * Math.log((1.0D + siny) / (1.0D - siny)) * this.radianScale;
		}

		return new ScreenPoint(x, y);
	}
}
