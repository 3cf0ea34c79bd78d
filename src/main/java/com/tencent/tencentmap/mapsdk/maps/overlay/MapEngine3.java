/*
 * Abstract contract for the map engine: camera moves and animations, zoom, scale and distance
 * calculations, display switches, lifecycle callbacks and listener registration. The constructor
 * and every method are package-private, so only classes in this package can subclass or call it.
 * There is no state here; each behaviour lives in the implementation.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;
import android.os.Handler;

import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

public abstract class MapEngine3 {
	MapEngine3() {
	}

	abstract void clearMap();

	/**
	 * Returns a zoom as a float for the given bounds, float value, int padding and flag.
	 */
	abstract float calculateBoundsZoom(LatLngBounds bounds, float value,
			int padding, boolean enabled);

	abstract float calculateScale(int left, int right, int top, int bottom, LatLng point,
			LatLng start, LatLng end);

	abstract float calculateDistance(LatLng from, LatLng to);

	/**
	 * Computes a zoom from two points, two floats, a padding and a flag, in the same shape as
	 * calculateBoundsZoom.
	 */
	abstract float calculateZoom(LatLng first, LatLng second, float x,
			float y, int padding, boolean enabled);

	abstract String formatLatLng(LatLng latLng);

	/**
	 * Of the two methods that take a CameraUpdate, only this animated one takes a duration and a
	 * callback; moveCamera applies the update with neither.
	 */
	abstract void animateCamera(CameraUpdate update, long duration,
			TencentMap.CancelableCallback callback);

	/**
	 * Has the same parameters as moveToCenter: centre, zoom, rotation, skew and a flag.
	 */
	abstract void animateToCenter(LatLng center, float zoom, float rotation, float skew,
			boolean enabled);

	abstract void setTrafficEnabled(boolean enabled);

	abstract void setBuildingsEnabled(boolean enabled);

	abstract void setSkew(float x, float y);

	abstract void setOffset(float x, float y);

	abstract void setIndoorLevel(int level);

	abstract void moveCamera(CameraUpdate update);

	abstract void setMapStyle(int style);

	abstract float getScaleAt(int level);

	abstract boolean isTrafficEnabled();

	abstract void setLanguage(int language);

	abstract float getMaxZoom();

	abstract void setZoomGesturesEnabled(boolean enabled);

	abstract void setMapType(int type);

	/**
	 * Unlike animateToCenter, this takes no skew and receives the animation choice as an explicit
	 * boolean.
	 */
	abstract void setCenterAnimated(LatLng center, float zoom, float rotation,
			boolean animated);

	abstract void onLowMemory();

	abstract void setOrientation(int orientation);

	abstract void setZoomAt(int index, float value);

	/**
	 * Receives raw image bytes and a name and returns an int.
	 */
	abstract int loadImage(byte data[], String name);

	/**
	 * Hands the engine an Android Handler and a Bitmap.Config.
	 */
	abstract void setRenderHandler(Handler handler, Bitmap.Config config);

	abstract float getZoomLevel();

	abstract void setMapPadding(float x, float y);

	/**
	 * The lifecycle methods take no arguments and return nothing, so any effect they have lives
	 * entirely in the implementation.
	 */
	abstract void onDestroy();

	abstract void onStop();

	abstract void onPause();

	abstract void onStart();

	abstract void onResume();

	abstract void setOnCompassClickListener(
			TencentMap.OnCompassClickedListener listener);

	abstract void setOnInfoWindowClickListener(
			TencentMap.OnInfoWindowClickListener listener);

	abstract void setOnMapClickListener(
			TencentMap.OnMapClickListener listener);

	abstract void setOnMapLoadedListener(
			TencentMap.OnMapLoadedCallback callback);

	abstract void setOnMapLongClickListener(
			TencentMap.OnMapLongClickListener listener);

	abstract void setOnMarkerClickListener(
			TencentMap.OnMarkerClickListener listener);

	abstract void moveToCenter(LatLng center, float zoom, float rotation, float skew,
			boolean enabled);

	abstract void setOnGestureListener(TencentMapGestureListener listener);

	abstract void setOnCameraChangeListener(
			TencentMap.OnCameraChangeListener listener);

	abstract CameraPosition getCameraPosition();

	abstract String getMapId();

	abstract int getMapType();

}
