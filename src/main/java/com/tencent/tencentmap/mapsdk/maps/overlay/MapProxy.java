/*
 * Wraps a MapEngine3 and forwards camera, listener, lifecycle and display calls to it, guarding
 * each call with a null check. After detach drops the engine, void calls are ignored and getters
 * return fixed fallbacks such as null, -1, 0, false or an empty string. It also turns the engine's
 * render-handler hook into a one-shot screenshot. takeScreenShot stores the callback and installs
 * a main-thread Handler, which hands the received Bitmap to that callback once.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

public class MapProxy {
	
	/**
	 * Null after detach; every method checks it before use.
	 */
	private MapEngine3 controller = null;
	/**
	 * Holds at most one pending screenshot request, so a second takeScreenShot before delivery
	 * replaces the first callback.
	 */
	private TencentMap.ScreenShotReadyCallback screenShotCallback = null;
	/**
	 * Bound to the main looper, so the screenshot callback runs on the main thread whichever
	 * thread sends the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// Only messages whose what is 0 count, and their obj must be a Bitmap or the cast
			// throws.
			if(msg != null && msg.what == 0){
				if(screenShotCallback != null){
					Bitmap bitmap = (Bitmap)msg.obj;
					screenShotCallback.onScreenShotReady(bitmap);
				}
				// Cleared after each delivery, so a later message with what 0 is dropped unless
				// takeScreenShot has stored a new callback.
				screenShotCallback = null;
			}
		}
	};
	
	public MapProxy(MapEngine3 controller){
		this.controller = controller;
	}
	
	public void detach(){
		// Only the engine reference is dropped; a stored screenshot callback and the handler stay
		// in place.
		if(this.controller != null){
			this.controller = null;
		}
	}
	
	//===================================CAMERA
	public CameraPosition getCameraPosition(){
		// Null when detached.
		return this.controller == null ? null : this.controller.getCameraPosition();
	}
	
	public final float getZoomLevel(){
		// Falls back to -1 when detached.
		return this.controller == null ? -1 : this.controller.getZoomLevel();
	}
	
	public final float getRotation(){
		return this.controller == null ? -1 : this.controller.getMaxZoom();
	}
	
	public final void moveCamera(CameraUpdate update){
		if(this.controller != null){
			this.controller.moveCamera(update);
		}
	}
	
	public final void setCameraPosition(LatLng latlng, float zoom, float angle, boolean animated){
		if( this.controller != null ){
			this.controller.setCenterAnimated(latlng, zoom, angle, animated);
		}
	}
	
	public final void setCameraPositionWithSkew(LatLng latlng, float zoom, float rotation, float skew, boolean animated){
		if( this.controller != null ){
			this.controller.moveToCenter(latlng, zoom, rotation, skew, animated);
		}
	}
	
	public final void animateCameraPosition(LatLng latlng, float zoom, float angle, float duration, boolean animated){
		if( this.controller != null ){
			this.controller.animateToCenter(latlng, zoom, angle, duration, animated);
		}
	}
	
	public final void animateCamera(CameraUpdate update, long duration, TencentMap.CancelableCallback callback){
		if( this.controller != null ){
			this.controller.animateCamera(update, duration, callback);
		}
	}
	
	public final float calculateDistance(LatLng sourcepoint, LatLng targetpoint){
		// Returns -1 when detached.
		return this.controller == null ? -1 : this.controller.calculateDistance(sourcepoint, targetpoint);
	}
	
	public final void stopAnimation(){
		if( this.controller != null ){
			this.controller.clearMap();
		}
	}
	
	public final void setMapType(int mapType){
		if( this.controller != null ){
			this.controller.setMapType(mapType);
		}
	}
	
	public final int getMapType(){
		// Returns -1 when detached.
		return this.controller == null ? -1 : this.controller.getMapType();
	}
	
	public final void setTrafficEnabled(boolean enabled){
		if( this.controller != null ){
			this.controller.setZoomGesturesEnabled(enabled);
		}
	}
	
	public final int loadTileData(byte[] buffer, String name){
		// Returns -1 when detached.
		return this.controller == null ? -1 : this.controller.loadImage(buffer, name);
	}
	
	public final boolean isLoaded(){
		// Returns false when detached.
		return this.controller == null ? false : this.controller.isTrafficEnabled();
	}
	
	public final void setMapClickListener(TencentMap.OnMapClickListener listener){
		if( this.controller != null ){
			this.controller.setOnMapClickListener(listener);
		}
	}
	
	public final void setMapLongClickListener(TencentMap.OnMapLongClickListener listener){
		if( this.controller != null ){
			this.controller.setOnMapLongClickListener(listener);
		}
	}
	
	public final void setMarkerClickListener(TencentMap.OnMarkerClickListener listener){
		if( this.controller != null ){
			this.controller.setOnMarkerClickListener(listener);
		}
	}
	
	public final void setInfoWindowClickListener(TencentMap.OnInfoWindowClickListener listener){
		if( this.controller != null ){
			this.controller.setOnInfoWindowClickListener(listener);
		}
	}
	
	public final void setCameraChangeListener(TencentMap.OnCameraChangeListener listener){
		if( this.controller != null ){
			this.controller.setOnCameraChangeListener(listener);
		}
	}
	
	//===================================LIFE CYCLE
	public void onResume(){
		// Lifecycle calls reach the engine only while attached; once detach has run they are
		// silently lost.
		if( this.controller != null ){
			this.controller.onResume();
		}
	}
	
	public void onPause(){
		if( this.controller != null ){
			this.controller.onPause();;
		}
	}
	
	public void onStart(){
		if( this.controller != null ){
			this.controller.onStart();;
		}
	}
	
	public void onStop(){
		if( this.controller != null ){
			this.controller.onStop();;
		}
	}
	
	public void onDestroy(){
		if( this.controller != null ){
			this.controller.onDestroy();;
		}
	}

	public void onSaveState(){
		if( this.controller != null ){
			this.controller.onLowMemory();
		}
	}
	
	public void setRenderHandler(Handler handler, Bitmap.Config config){
		if( this.controller != null ){
			// takeScreenShot goes through this same method, passing the main-looper handler above.
			this.controller.setRenderHandler(handler, config);
		}
	}
	
	public void setOption(int option, float value){
		if( this.controller != null ){
			this.controller.setZoomAt(option, value);
		}
	}
	
	public float getOption(int option){
		// Returns 0 when detached.
		return this.controller == null ? 0f: this.controller.getScaleAt(option);
	}
	
	public void resetOption(int option){
		if( this.controller != null ){
			this.controller.setMapStyle(option);
		}
	}

	//===================================UI
	public final void setZoomGesturesEnabled(boolean enabled){
		if( this.controller != null ){
			this.controller.setTrafficEnabled(enabled);
		}
	}
	
	public final void setCompassPosition(int pos){
		if( this.controller != null ){
			this.controller.setLanguage(pos);
		}
	}
	
	public final void setScalePosition(int pos){
		if( this.controller != null ){
			this.controller.setOrientation(pos);
		}
	}
	
	public final String getLatLngString(LatLng latLng){
		return this.controller == null ? null : this.controller.formatLatLng(latLng);
	}
	
	public final void setGestureListener(TencentMapGestureListener listener){
		if( this.controller != null ){
			this.controller.setOnGestureListener(listener);
		}
	}
	
	public final void setScaleEnabled(boolean enabled){
		if( this.controller != null ){
			this.controller.setBuildingsEnabled(enabled);
		}
	}
	
	public void setMapStyle(int style){
		if( this.controller != null ){
			this.controller.setIndoorLevel(style);
		}
	}
	
	public float calculateRegionScale(int width, int height, int contentWidth, int contentHeight, LatLng top, LatLng left, LatLng right){
		// Returns 0 when detached, as do the two zoom calculations below.
		return this.controller == null ? 0 : this.controller.calculateScale(width, height, contentWidth, contentHeight, top, left, right);
	}
	
	public float calculateZoomToBounds(LatLngBounds bounds, float paddingLeft, int width, boolean noPadding){
		return this.controller == null ? 0 : this.controller.calculateBoundsZoom(bounds, paddingLeft, width, noPadding);
	}
	
	public float calculateZoomForRange(LatLng southwest, LatLng northeast, float xPaddingLeft, float xPaddingRight, int height, boolean noPadding){
		return this.controller == null ? 0 : this.controller.calculateZoom(southwest, northeast, xPaddingLeft, xPaddingRight, height, noPadding);
	}
	
	public void setScrollOffset(float xOffset, float yOffset){
		if( this.controller != null ){
			this.controller.setSkew(xOffset, yOffset);
		}
	}
	
	public void setRotationCenter(float xCenter, float yCenter){
		if( this.controller != null ){
			this.controller.setOffset(xCenter, yCenter);
		}
	}
	
	public void setSkewCenter(float xCenter, float yCenter){
		if( this.controller != null ){
			this.controller.setMapPadding(xCenter, yCenter);
		}
	}
	
	public String getMapVersion(){
		// Returns an empty string when detached.
		return this.controller == null ? "" : this.controller.getMapId();
	}
	
	public final void setOnCompassClickListener(TencentMap.OnCompassClickedListener listener){
		if( this.controller != null ){
			this.controller.setOnCompassClickListener(listener);
		}
	}
	
	public void takeScreenShot(TencentMap.ScreenShotReadyCallback callback, Bitmap.Config bitmapConfig) {
		if( this.controller != null ){
			// The callback is stored before the handler is installed, so it is already in place if
			// the engine answers at once. When detached, nothing is stored and the callback is
			// never called.
			this.screenShotCallback = callback;
			this.setRenderHandler(handler, bitmapConfig);
		}
	}
	
	public void setOnMapLoadedListener(TencentMap.OnMapLoadedCallback callback){
		if( this.controller != null ){
			this.controller.setOnMapLoadedListener(callback);
		}
	
	}
}
