/*
 * Abstract marker backend that MarkerDelegate forwards to. All operations address a marker by
 * string id except addMarker, clearMarkers, setInfoWindowAdapter, setOnMarkerDragListener and
 * getMarkerRegistry, which act on the engine as a whole. The constructor and all methods are
 * package-private, so implementations must live in this package.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public abstract class MarkerEngine {
	MarkerEngine() {
	}

	/**
	 * Receives the delegate that MarkerDelegate.addMarker passes through unchanged, and returns
	 * the new Marker.
	 */
	abstract Marker addMarker(MarkerOptions options,
			MarkerDelegate widgetDelegate);

	abstract void clearMarkers();

	abstract float getMarkerAlpha(String id);

	abstract LatLng getMarkerPosition(String id);

	abstract float getMarkerRotation(String id);

	abstract boolean isMarkerAnimating(String id);

	abstract boolean isMarkerClickable(String id);

	abstract boolean isMarkerInfoWindowShown(String id);

	abstract boolean isMarkerShown(String id);

	abstract boolean isMarkerVisible(String id);

	abstract void removeMarker(String id);

	abstract void setInfoWindowAdapter(
			TencentMap.InfoWindowAdapter adapter);

	abstract void setMarkerAlpha(String id, float alpha);

	abstract void setMarkerAnchor(String id, float x, float y);

	abstract void setMarkerAnimation(String id, Animation animation);

	abstract void setMarkerAnimationListener(String id,
			AnimationListener animationListener);

	abstract void setMarkerClickable(String id, boolean clickable);

	abstract void setMarkerDraggable(String id, boolean draggable);

	/**
	 * Sets two boolean flags at once on the marker with the given id.
	 */
	abstract void setMarkerFlags(String id, boolean primary, boolean secondary);

	abstract void setMarkerIcon(String id, BitmapDescriptor descriptor);

	abstract void setMarkerPosition(String id, LatLng position);

	abstract void setMarkerRotation(String id, float rotation);

	abstract void setMarkerScale(String id, float scale);

	abstract void setMarkerSnippet(String id, String snippet);

	abstract void setMarkerTitle(String id, String title);

	abstract void setMarkerVisible(String id, boolean visible);

	abstract void setOnMarkerDragListener(
			TencentMap.OnMarkerDragListener listener);

	/**
	 * Applies a whole MarkerOptions to an existing id, as opposed to the single-property setters.
	 */
	abstract void updateMarker(String id, MarkerOptions options);

	/**
	 * Exposes the engine's MarkerRegistry, which MarkerDelegate passes on to its callers.
	 */
	abstract MarkerRegistry getMarkerRegistry();

}
