/*
 * Creates the tile overlay for a map view and installs it as the view's world overlay, below other
 * overlays through its negative-infinity z-index. disable brings the base layer back and removes
 * the world overlay; clearCache empties the shared tile disk cache.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.view.View;

public class TileOverlayManager {
	private MapView2 mapView = null;
	private TileOverlay overlay = null;
	public TileOverlayManager(View view) {
		mapView = (MapView2) view;
	}
	
	public TileOverlayHandle addOverlay(TileUrlProvider tileUrlProvider) {
		if (mapView == null) return null;
 		overlay = new TileOverlay(mapView, tileUrlProvider);
 		// Set before requestRedraw, since drawTiles skips an overlay that is not enabled.
 		overlay.enabled = true;
 		overlay.setZIndex(Float.NEGATIVE_INFINITY);
 		overlay.requestRedraw();
		mapView.setWorldOverlay(overlay);
        mapView.getMapController().requestRender();
        return new TileOverlayHandle(overlay, this, overlay.getInstanceId());
		
	}
	
	public void disable() {
		if (mapView != null) {
			mapView.baseLayer.setVisible(true);
	        mapView.clearWorldOverlay();
	        mapView.getMapController().requestRender();
		}
	}
	
	public void clearCache() {
		TileCache tc = TileCache.getInstance();
		tc.clear();
	}
}
