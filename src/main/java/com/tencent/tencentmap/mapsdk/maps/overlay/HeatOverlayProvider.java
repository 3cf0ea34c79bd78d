/*
 * Keeps at most one added heat overlay on a MapView2. Adding a new one first removes the previous
 * one by its instance id, then prepares the new overlay at the lowest z-index and adds it. A
 * HeatOverlay handle is returned only when the add succeeds.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlay;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;

public class HeatOverlayProvider {

	private HeatOverlay2 heatOverlay = null;
	private MapView2 mapView = null;
	
	public HeatOverlayProvider(View mapView){
		this.mapView = (MapView2)mapView;
	}
	
	public HeatOverlay addHeatOverlay(HeatOverlayOptions options){
		if(this.mapView != null){
			if(this.heatOverlay != null){
				remove(this.heatOverlay.getInstanceId());
			}
			this.heatOverlay = new HeatOverlay2(this.mapView, options);
			// Negative infinity sorts below every finite z-index.
			this.heatOverlay.setZIndex(Float.NEGATIVE_INFINITY);
			this.heatOverlay.prepare();
			boolean success = this.mapView.addOverlay(this.heatOverlay);
			if(success){
				this.mapView.getMapController().requestRender();
				HeatOverlay heat = new HeatOverlay(this.heatOverlay, this, this.heatOverlay.getInstanceId());
				return heat;
			}
		}
		// Null when there is no view or the view refused the overlay.
		return null;
	}
	
	public void remove(String id){
		if(this.mapView != null){
			mapView.removeOverlay(id, true);
			mapView.getMapController().requestRender();
		}
	}
}
