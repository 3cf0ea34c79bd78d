/*
 * Bridges the id-based circle calls of OverlayProxy to CircleOverlay instances held by a MapView2.
 * Each property setter takes the view's overlayLock, looks the overlay up by id, and gives up
 * silently if it is missing or not a CircleOverlay. Otherwise it applies the change and requests a
 * render after the lock is released. Creation sets up and prepares the overlay before adding it,
 * and only a successful add yields a Circle. Once detach has cleared the view reference, the
 * methods do nothing and createCircle returns null.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public final class CircleDelegate extends OverlayDelegate implements MapEventFilter{

	/**
	 * Holds the constructor's View cast to MapView2; it becomes null after detach, and every
	 * method checks it first.
	 */
	private MapView2 mapView = null;
	
	/**
	 * The View must be a MapView2; any other View makes the cast throw a ClassCastException.
	 */
	public CircleDelegate(View mapView){
		this.mapView = (MapView2)mapView;
		// Registers only when no filter exists yet for CircleOverlay, so a filter installed
		// earlier, including one from another CircleDelegate, is kept.
		if(this.mapView.getEventFilter(CircleOverlay.class) == null){
			this.mapView.setEventFilter(CircleOverlay.class, this);
		}
	}
	
	public void detach(){
		// This removes the circle filter even if another delegate registered it. After detach,
		// every method is a no-op.
		this.mapView.removeEventFilter(CircleOverlay.class);
		this.mapView = null;
	}
	
	@Override
	Circle createCircle(CircleOptions options, OverlayProxy proxy) {
		Circle circle = null;
		if(this.mapView != null){
			// Options are applied and the overlay prepared before it is added, so the overlay is
			// fully set up before the view holds it.
			CircleOverlay overlay = new CircleOverlay(this.mapView);
			overlay.setOptions(options);
			overlay.prepare();
			boolean added = this.mapView.addOverlay(overlay);
			// The Circle handle is built only after a successful add, with the overlay's instance
			// id and the proxy, and setCircle links the overlay back to that handle.
			if(added){
				this.mapView.getMapController().requestRender();
				circle = new Circle(options, proxy, overlay.getInstanceId());
				overlay.setCircle(circle);
			}
		}
		// Null when the delegate is detached or when the view refused the overlay.
		return circle;
	}

	@Override
	void remove(String id) {
		if(this.mapView != null){
			this.mapView.removeOverlay(id, true);
			// A render is requested even when no overlay had the id.
			this.mapView.getMapController().requestRender();
		}
	}

	@Override
	void setPosition(String id, LatLng latlng) {
		// A null position or a detached delegate is ignored.
		if(latlng == null || this.mapView == null){
			return;
		}
		// The lookup and the change happen together under overlayLock, so no other code holding
		// that lock sees them half done.
		synchronized(this.mapView.overlayLock){
			GLOverlay overlay = this.mapView.getOverlay(id);
			// These early returns leave the block before the render request, so a render is asked
			// for only after a change was applied.
			if(overlay == null){
				return;
			}
			if(! (overlay instanceof CircleOverlay)){
				return;
			}
			((CircleOverlay)overlay).setCenter(MapUtils.fromLatLng(latlng));
		}
		// Requested outside the lock, so overlayLock is not held while asking for a render.
		this.mapView.getMapController().requestRender();
	}

	@Override
	void setFillColor(String id, int color) {
		// Follows the same lookup, type check and render order as setPosition; the same holds for
		// the radius, stroke and visibility setters below.
		if(this.mapView != null){
			synchronized(this.mapView.overlayLock){
				GLOverlay overlay = this.mapView.getOverlay(id);
				if(overlay == null){
					return;
				}
				if(! (overlay instanceof CircleOverlay)){
					return;
				}
				((CircleOverlay)overlay).setFillColor(color);
			}
			this.mapView.getMapController().requestRender();
		}
	}

	@Override
	void setRadius(String id, double radius) {
		if(this.mapView != null){
			synchronized(this.mapView.overlayLock){
				GLOverlay overlay = this.mapView.getOverlay(id);
				if(overlay == null){
					return;
				}
				if(! (overlay instanceof CircleOverlay)){
					return;
				}
				((CircleOverlay)overlay).setRadius(radius);
			}
			this.mapView.getMapController().requestRender();
		}
	}

	@Override
	void setStrokeColor(String id, int color) {
		if(this.mapView != null){
			synchronized(this.mapView.overlayLock){
				GLOverlay overlay = this.mapView.getOverlay(id);
				if(overlay == null){
					return;
				}
				if(! (overlay instanceof CircleOverlay)){
					return;
				}
				((CircleOverlay)overlay).setStrokeColor(color);
			}
			this.mapView.getMapController().requestRender();
		}
	}

	@Override
	void setStrokeWidth(String id, float width) {
		if(this.mapView != null){
			synchronized(this.mapView.overlayLock){
				GLOverlay overlay = this.mapView.getOverlay(id);
				if(overlay == null){
					return;
				}
				if(! (overlay instanceof CircleOverlay)){
					return;
				}
				((CircleOverlay)overlay).setStrokeWidth(width);
			}
			this.mapView.getMapController().requestRender();
		}
	}

	@Override
	void setVisible(String id, boolean visible) {
		if(this.mapView != null){
			synchronized(this.mapView.overlayLock){
				GLOverlay overlay = this.mapView.getOverlay(id);
				if(overlay == null){
					return;
				}
				if(! (overlay instanceof CircleOverlay)){
					return;
				}
				((CircleOverlay)overlay).setVisible(visible);
			}
			this.mapView.getMapController().requestRender();
		}
	}

	@Override
	void setZIndex(String id, float zIndex) {
		if(this.mapView != null){
			// Unlike the other setters, this makes no CircleOverlay check, and the view changes
			// the z-index of whatever overlay has the id.
			this.mapView.setOverlayZIndex(id, zIndex);
			this.mapView.getMapController().requestRender();
		}
	}

	@Override
	void destroy() {
		if(this.mapView != null){
			// Unlike detach, this keeps the view reference and the event filter, so the delegate
			// still works afterwards.
			this.mapView.clearOverlays(CircleOverlay.class);
		}
	}

	@Override
	public boolean onEvent(GLOverlay overlay, boolean isDown, GeoPoint location) {
		return false;
	}
}
