/*
 * Adapts a map view to a camera and projection API. It turns CameraUpdate requests into either
 * direct calls on the view's map controller or AnimateAction objects posted to that controller,
 * and it converts between LatLng, screen points and a Mercator pixel grid for level 20. Animated
 * actions carry animationCallbacks as their host so they can read the live center, zoom, rotation
 * and tilt, and mapMessageListener applies their pivot, translation, scale, center, rotation and
 * tilt to the controller. animationEndListener then reports the final CameraPosition and fires the
 * map-loaded callback once. Bounds fits requested before the view has a size are parked in the
 * view's pending fields and replayed by surfaceReadyCallback once width and height are known.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.TencentMap.CancelableCallback;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

public final class CameraController extends MapEngine3 implements Projection3, ViewProvider, SizeChangeListener {
	/**
	 * Static, so only the first controller built creates and starts it; later instances reuse the
	 * same object, and the lifecycle methods below act on that shared scheduler.
	 */
	private static RefreshScheduler refreshScheduler = null;
    
    private MapView2 mapView = null;
    
    private Context context = null;
	private final GeoPoint pendingStart = null;
	private final GeoPoint pendingEnd = null;
    
    /**
     * Builds and initializes the view, attaches this controller to it, and registers the message
     * and animation-end listeners. Methods that do not check mapView for null rely on it staying
     * set until release clears it.
     */
    public CameraController(ViewGroup viewGroup, Context context) {
    	this.context = context;
    	// The field initializer leaves mapView null, so this branch always runs in the
    	// constructor.
    	if(mapView == null){
    		mapView = new MapView2(this.context);
    		mapView.init(this.context);
    	}

    	// GeoUtils.bitmapCache is reached through the class, so one cache serves every controller;
    	// it is built with the argument 10 the first time it is missing.
    	if(GeoUtils.bitmapCache == null) {
    		GeoUtils.bitmapCache = new BitmapLruCache(10);
    	}
    	
    	mapView.attach(this);

		// A non-null scheduler is left in whatever state earlier lifecycle calls put it in; only a
		// missing one is enabled and started here.
		if(refreshScheduler == null) {
			refreshScheduler = new RefreshScheduler();
			refreshScheduler.enable();
			refreshScheduler.start();
		}
		
		// mapMessageListener applies each posted AnimateAction's targets to the controller, and
		// animationEndListener reports the resulting camera when an animation finishes.
		mapView.getMapController().addMessageListener(mapMessageListener);
		mapView.getMapController().addAnimationEndListener(animationEndListener);
    }
    
    /**
     * After this call mapView and context are null, so only the methods that check mapView first
     * can still be called. Only the animation-end listener is removed from the controller before
     * the view is released.
     */
    public void release() {
    	if(mapView != null) {
    		mapView.getMapController().removeAnimationEndListener(animationEndListener);
    		mapView.release();
			mapView = null;
    	}
    	
		if(this.context != null) {
			this.context = null;
		}
		
		// Clearing the shared cache empties it for every controller using it; the object stays, so
		// the next constructor does not create a new one.
		if(GeoUtils.bitmapCache != null) {
			GeoUtils.bitmapCache.clear();
		}
    }

	/**
	 * Wraps the pixel position in a ScreenPoint, asks the view's projection for the GeoPoint under
	 * it, and converts that to a LatLng through GeoUtils.
	 */
	@Override
	public LatLng fromScreenLocation(Point location) {
		ScreenPoint screenPoint = new ScreenPoint(location.x, location.y);
		GeoPoint geoPoint = mapView.getProjection().fromScreenLocation(screenPoint);
		return GeoUtils.toLatLng(geoPoint);
	}

	/**
	 * Returns null once release has cleared the view. The projected ScreenPoint holds doubles, and
	 * each coordinate is rounded to the nearest pixel, so 12.5 becomes 13 and 12.4 becomes 12.
	 */
	@Override
	public Point toScreenLocation(LatLng location) {
		if(null == mapView){
			return null;
		}
		
		GeoPoint geoPoint = GeoUtils.toGeoPoint(location);
		
		ScreenPoint screenPoint = mapView.getProjection().toScreenLocation(geoPoint);
		Point point = new Point();
		point.x = (int)Math.round(screenPoint.x);
		point.y = (int)Math.round(screenPoint.y);
		
		return point;
	}

	/**
	 * The view's projection converts a ground distance in meters to a screen distance at the
	 * current camera.
	 */
	@Override
	public double toScreenDistance(double meters) {
		double distance = mapView.getProjection().toScreenDistance(meters);
		return distance;
	}

	/**
	 * Projects the four view corners back to the map: near is the bottom edge (y = viewHeight) and
	 * far is the top edge (y = 0), so on a 1080x1920 view nearRight is the screen point (1080,
	 * 1920). Under tilt or rotation the corners need not form a rectangle, so the bounds are built
	 * from all four.
	 */
	@Override
	public VisibleRegion getVisibleRegion() {
		Point nearLeft = new Point(0, mapView.viewHeight);
		Point nearRight = new Point(mapView.viewWidth, mapView.viewHeight);
		Point farLeft = new Point(0, 0);
		Point farRight = new Point(mapView.viewWidth, 0);

		LatLng nearLeftLatLng = fromScreenLocation(nearLeft);
		LatLng nearRightLatLng = fromScreenLocation(nearRight);
		LatLng farLeftLatLng = fromScreenLocation(farLeft);
		LatLng farRightLatLng = fromScreenLocation(farRight);

		LatLngBounds latLngBounds = LatLngBounds.builder()
				.include(nearLeftLatLng).include(nearRightLatLng)
				.include(farLeftLatLng).include(farRightLatLng).build();

		return new VisibleRegion(nearLeftLatLng, nearRightLatLng, farLeftLatLng,
				farRightLatLng, latLngBounds);
	}
	
	/**
	 * Returns the view this controller attached itself to; it is null after release.
	 */
	@Override
	public View getView() {
		return mapView;
	}
	
	///////////////////////// basic actions ////////////////////////
	private void zoomIn(boolean animated, long duration, CancelableCallback cb) {
		// The immediate path reads the controller's integer zoom level and sets it one higher, so
		// 15 becomes 16; no upper bound is checked here.
		if (!animated) {
			int zoom = mapView.getMapController().getZoomLevel();
			zoom = zoom + 1;
			mapView.getMapController().setZoomLevel(zoom);
		} else {
			// The animated path posts a relative factor of +1, the same sign zoomByFactor uses
			// when it doubles the scale. Every AnimateAction in this class is created with type
			// 10000, the value mapMessageListener filters on.
			AnimateAction action = new AnimateAction(10000);
			action.setScaleFactor(1.0f);
			action.setHost(animationCallbacks);
			action.setCallback(cb);
			action.setDuration(duration);
			mapView.getMapController().postAction(action);
		}
	}

	/**
	 * Mirror of zoomIn: the immediate path lowers the integer level by one with no lower bound
	 * checked here, and the animated path posts a factor of -1, the sign that halves the scale in
	 * zoomByFactor.
	 */
	private void zoomOut(boolean animated, long duration, CancelableCallback cb) {
		if (!animated) {
			int zoom = mapView.getMapController().getZoomLevel();
			zoom = zoom - 1;
			mapView.getMapController().setZoomLevel(zoom);
		} else {
			AnimateAction action = new AnimateAction(10000);
			action.setScaleFactor(-1.0f);
			action.setHost(animationCallbacks);
			action.setCallback(cb);
			action.setDuration(duration);
			mapView.getMapController().postAction(action);
		}
	}

	/**
	 * Does nothing when the view is gone or both offsets are exactly zero. Offsets are truncated
	 * toward zero, so (0.6, 0.4) passes the zero check but scrolls by (0, 0), and (-2.7, 3.9)
	 * becomes (-2, 3).
	 */
	private void scrollBy(float x, float y, boolean animated, long duration, CancelableCallback cb) {
		if (mapView != null && !(x == 0 && y == 0)) {
			if (animated == false) {
				int dx = (int) x;
				int dy = (int) y;
				mapView.getMapController().scrollBy(dx, dy);
			} else {
				AnimateAction action = new AnimateAction(10000);
				action.setTranslation((int) x, (int) y);
				action.setHost(animationCallbacks);
				action.setCallback(cb);
				action.setDuration(duration);
				mapView.getMapController().postAction(action);
			}
		}
	}

	/**
	 * The immediate path clamps the level to at most the map's maximum and turns it into a scale
	 * of 1/2^(max - level). With a maximum of 20, level 18 gives 1/4 = 0.25, and level 22 is
	 * clamped to 20, which gives a scale of 1. No lower clamp is applied here. The animated path
	 * passes the unclamped level to the action.
	 */
	private void zoomToLevel(float level, boolean animated, long duration, CancelableCallback cb) {
		if (mapView != null) {
			if (animated == false) {
				int maxZoom = mapView.getMap().getMaxZoomLevel();
				float maxLevel = maxZoom;
				
				if(level < maxLevel){
					maxLevel = level;
				}
					
				double level2Zoom = Math.pow(2, (double) (maxZoom - maxLevel));
				float scaleFactor = (float) (1.0 / level2Zoom);
				mapView.getMapController().zoomToScale(scaleFactor);
			} else {
				AnimateAction action = new AnimateAction(10000);
				action.setScaleLevel(level);
				action.setHost(animationCallbacks);
				action.setCallback(cb);
				action.setDuration(duration);
				mapView.getMapController().postAction(action);
			}
		}
	}

	/**
	 * scaleFactor is a step in powers of two relative to the current scale, and zero is ignored. A
	 * positive factor multiplies the scale by 1/0.5^|f| = 2^|f| and a negative one by 1/2^|f|.
	 * Factor 1 doubles a scale of 0.25 to 0.5, and factor -2 turns 0.25 into 0.0625. The animated
	 * path hands the raw factor to AnimateAction.
	 */
	private void zoomByFactor(float scaleFactor, boolean animated, long duration,
			CancelableCallback cb) {
		if (mapView != null && scaleFactor != 0) {
			if (animated == false) {
				// inverse
				float level2Zoom = 0.0f;
				if (scaleFactor < 0.0f) {
					level2Zoom = (float) (1.0 / Math.pow(2.0f, Math.abs(scaleFactor)));
				} else {
					level2Zoom = (float) (1.0 / Math.pow(0.5f, Math.abs(scaleFactor)));
				}

				float finalScaleFactor = level2Zoom * mapView
						.getMapController().getScale();

				mapView.getMapController().zoomToScale(finalScaleFactor);
			} else {
				AnimateAction action = new AnimateAction(10000);
				action.setScaleFactor(scaleFactor);
				action.setHost(animationCallbacks);
				action.setCallback(cb);
				action.setDuration(duration);
				mapView.getMapController().postAction(action);
			}
		}
	}

	/**
	 * Uses the same power-of-two conversion as zoomByFactor, so factor 1 gives a multiplier of 2,
	 * but scales around the screen point (x, y) and passes the view center, half of width and
	 * height, as the second point. The animated path stores (x, y), truncated to ints, as the
	 * action's pivot.
	 */
	private void zoomAroundPoint(float scaleFactor, float x, float y, boolean animated,
			long duration, CancelableCallback cb) {
		if (mapView != null && scaleFactor != 0) {
			if (animated == false) {
				float second = 0.0f;

				// inverse
				if (scaleFactor < 0.0f) {
					second = (float) (1.0 / Math.pow(2.0f, Math.abs((double) scaleFactor)));
				} else {
					second = (float) (1.0 / Math.pow(0.5f, Math.abs((double) scaleFactor)));
				}

				mapView.getMapController().scaleAround(second, x, y, mapView.viewWidth / 2, mapView.viewHeight / 2,
						null);
			} else {
				AnimateAction action = new AnimateAction(10000);
				action.setPivot((int) x, (int) y);
				action.setScaleFactor(scaleFactor);
				action.setHost(animationCallbacks);
				action.setCallback(cb);
				action.setDuration(duration);
				mapView.getMapController().postAction(action);
			}
		}
	}

	/**
	 * Ignores a missing view or camera. The immediate path sets center, scale, rotation and skew
	 * in that order and turns camera.zoom into a scale with the same clamp and formula as
	 * zoomToLevel. The animated path puts all four targets on one action, so they animate
	 * together.
	 */
	private void moveCamera(CameraPosition camera, boolean animated, long duration,
			CancelableCallback cb) {

		if (mapView == null || camera == null) {
			return;
		}

		GeoPoint point = GeoUtils.toGeoPoint(camera.target);

		if (animated == false) {
			float zoom = camera.zoom;

			int maxZoom = mapView.getMap().getMaxZoomLevel();
			float maxLevel = maxZoom;
			if(zoom < maxLevel){
				maxLevel = zoom;
			}
				
			double level2Zoom = Math.pow(2, (double) (maxZoom - maxLevel));
			float scaleFactor = (float) (1.0 / level2Zoom);
			mapView.getMapController().setCenter(point.getLatitudeE6(), point.getLongitudeE6());
			mapView.getMapController().setScale(scaleFactor);
			mapView.getMapController().setRotation(camera.rotate);
			mapView.getMapController().setSkew(camera.skew);
		} else {
			AnimateAction action = new AnimateAction(10000);
			// Only the animated path checks the converted point; when it is null the center target
			// stays unset while zoom, rotation and tilt still animate.
			if (point != null) {
				action.setCenterTarget(point.getLatitudeE6(), point.getLongitudeE6());
			}
			action.setScaleLevel(camera.zoom);
			action.setRotateTarget(camera.rotate);
			action.setTiltTarget(camera.skew);
			action.setHost(animationCallbacks);
			action.setDuration(duration);
			action.setCallback(cb);
			mapView.getMapController().postAction(action);
		}
	}

	/**
	 * Degrees become E6 integers by multiplying by 1e6 and truncating toward zero, so 39.90876549
	 * becomes 39908765. The immediate path sets the center before the scale, using zoomToLevel's
	 * clamp and formula, and leaves rotation and skew as they are.
	 */
	private void moveToLatLngZoom(double latitude, double longitude, float level,
			boolean animated, long duration, CancelableCallback cb) {
		if (mapView != null) {
			int latE6 = (int) (latitude * 1E6);
			int lonE6 = (int) (longitude * 1E6);

			if (animated == false) {
				int maxZoom = mapView.getMap().getMaxZoomLevel();
				float maxLevel = maxZoom;
				
				if(level < maxLevel){
					maxLevel = level;
				}
				
				double level2Zoom = Math.pow(2, (double) (maxZoom - maxLevel));
				float scaleFactor = (float) (1.0 / level2Zoom);
				mapView.getMapController().setCenter(latE6, lonE6);
				mapView.getMapController().setScale(scaleFactor);
			} else {
				AnimateAction action = new AnimateAction(10000);
				action.setCenterTarget(latE6, lonE6);
				action.setScaleLevel(level);
				action.setHost(animationCallbacks);
				action.setCallback(cb);
				action.setDuration(duration);
				mapView.getMapController().postAction(action);
			}
		}
	}

	/**
	 * Moves only the center and leaves zoom, rotation and skew untouched in both paths; degrees
	 * become E6 integers by truncation, as in moveToLatLngZoom.
	 */
	private void moveToLatLng(double latitude, double longitude, boolean animated, long duration,
			CancelableCallback cb) {
		if (mapView != null) {
			int latE6 = (int) (latitude * 1E6);
			int lonE6 = (int) (longitude * 1E6);

			if (animated == false) {
				mapView.getMapController().setCenter(latE6, lonE6);
			} else {
				AnimateAction action = new AnimateAction(10000);
				action.setCenterTarget(latE6, lonE6);
				action.setHost(animationCallbacks);
				action.setCallback(cb);
				action.setDuration(duration);
				mapView.getMapController().postAction(action);
			}
		}
	}
	
	/**
	 * A null bounds or a null corner is ignored. Fitting needs the view's size, so while width or
	 * height is zero the request is parked on mapView with the single padding copied to all four
	 * sides, and surfaceReadyCallback replays it later; animated and duration are not stored
	 * there. Once the view has a size, any parked listener is removed, then the fit is computed
	 * and applied with rotation and skew reset to 0.
	 */
	private void moveToBounds(LatLngBounds bounds, int padding, boolean animated, long duration, CancelableCallback cb) {
		
		if(bounds == null || bounds.northeast == null || bounds.southwest == null){
			return;
		}
		
		if(mapView.viewWidth == 0 || mapView.viewHeight == 0){
			mapView.pendingSouthwest = bounds.southwest;
			mapView.pendingNortheast = bounds.northeast;
			
			mapView.pendingPadding = padding;
			mapView.pendingLeft = mapView.pendingRight = mapView.pendingTop = mapView.pendingBottom = padding;
			mapView.pendingCallback = cb;
			mapView.setOnSurfaceChangedListener(surfaceReadyCallback);
			
		} else {
			mapView.setOnSurfaceChangedListener(null);
			GeoPoint center = new GeoPoint();
			float zoom = calculateZoomToFitWithCenter(padding, padding, padding, padding, bounds.southwest, bounds.northeast, center);
			int lat = center.getLatitudeE6();
			int lon = center.getLongitudeE6();
			
			if (animated == false) {
				mapView.getMapController().setCenter(lat, lon);
				// zoomToLevel runs after setCenter and applies its own clamp to the maximum level;
				// its duration argument is not read on this immediate path.
				zoomToLevel(zoom, false, duration, null);
				mapView.getMapController().setRotation(0.0);
				mapView.getMapController().setSkew(0.0);
			} else {
				AnimateAction action = new AnimateAction(10000);
				action.setRotateTarget(0);
				action.setTiltTarget(0);
				action.setCenterTarget(lat, lon);
				action.setScaleLevel(zoom);
				action.setHost(animationCallbacks);
				action.setCallback(cb);
				action.setDuration(duration);
				mapView.getMapController().postAction(action);
			}
		}
	
	}
	
	/**
	 * Sets rotation and skew together; the animated path moves both in one action so they finish
	 * at the same time.
	 */
	private void setRotateAndSkew(float rotate, float skew, boolean animated, long duration, CancelableCallback cb){

		if(animated){
			AnimateAction action = new AnimateAction(10000);
			action.setRotateTarget(rotate);
			action.setTiltTarget(skew);
			action.setHost(animationCallbacks);
			action.setCallback(cb);
			action.setDuration(duration);
			mapView.getMapController().postAction(action);
		} else {
			mapView.getMapController().setRotation(rotate);
			mapView.getMapController().setSkew(skew);
		}	
	}
	
	/**
	 * Same flow as moveToBounds, but each side's padding is stored and passed to
	 * calculateZoomToFitWithCenter on its own, so uneven padding also shifts the computed center;
	 * a parked left of 0 and right of 200 are replayed as given.
	 */
	private void moveToBoundsWithPadding(LatLngBounds bounds, int left, int right,
			int top, int bottom, boolean animated, long duration, CancelableCallback cb) {
		
		if(bounds == null || bounds.northeast == null || bounds.southwest == null){
			return;
		}
		
		if(mapView.viewWidth == 0 || mapView.viewHeight == 0){
			mapView.pendingSouthwest = bounds.southwest;
			mapView.pendingNortheast = bounds.northeast;
			
			mapView.pendingLeft = left;
			mapView.pendingRight = right;
			mapView.pendingTop = top;
			mapView.pendingBottom = bottom;
			mapView.pendingCallback = cb;
			mapView.setOnSurfaceChangedListener(surfaceReadyCallback);
			
		} else {
			
			mapView.setOnSurfaceChangedListener(null);
			GeoPoint center = new GeoPoint();
			float zoom = calculateZoomToFitWithCenter(left, right, top, bottom, bounds.southwest, bounds.northeast, center);
			int lat = center.getLatitudeE6();
			int lon = center.getLongitudeE6();

			if (animated == false) {
				mapView.getMapController().setCenter(lat, lon);
				zoomToLevel(zoom, false, duration, null);
				mapView.getMapController().setRotation(0.0);
				mapView.getMapController().setSkew(0.0);
			} else {
				AnimateAction action = new AnimateAction(10000);
				action.setRotateTarget(0);
				action.setTiltTarget(0);
				action.setCenterTarget(lat, lon);
				action.setScaleLevel(zoom);
				action.setHost(animationCallbacks);
				action.setCallback(cb);
				action.setDuration(duration);
				mapView.getMapController().postAction(action);
			}
		}
	}
	
	/**
	 * Runs when the view reports a surface change. While the size is still zero it returns and
	 * stays registered, so it can fire again; otherwise it unregisters itself before reading the
	 * pending fields. The replayed fit is posted as an AnimateAction with the parked callback and
	 * with no duration set. Afterwards the pending bounds, paddings and callback are reset, so a
	 * later surface change does nothing.
	 */
	private SurfaceReadyCallback surfaceReadyCallback = new SurfaceReadyCallback(){

		@Override
		public void onSurfaceReady() {
			
			if(mapView.viewWidth == 0 || mapView.viewHeight == 0){
				return;
			}
			mapView.setOnSurfaceChangedListener(null);
			
			if(mapView.pendingSouthwest == null || mapView.pendingNortheast == null){
				return;
			}
				
			GeoPoint center = new GeoPoint();
			float zoom;
			// With all four paddings at 0 both branches compute the same fit. moveToBounds stores
			// its padding on all four sides.
			if(mapView.pendingLeft == 0 && mapView.pendingRight == 0 && mapView.pendingTop == 0 && mapView.pendingBottom == 0) {
				zoom = calculateZoomToFitWithCenter(0, 0, 0, 0, mapView.pendingSouthwest, mapView.pendingNortheast, center);
			} else {
				zoom = calculateZoomToFitWithCenter(mapView.pendingLeft, mapView.pendingRight, mapView.pendingTop, mapView.pendingBottom, mapView.pendingSouthwest, mapView.pendingNortheast, center);
			}
			// The callback is read here because the pending fields, including pendingCallback, are
			// set to null below.
			CancelableCallback cb = mapView.pendingCallback;
			int lat = center.getLatitudeE6();
			int lon = center.getLongitudeE6();
	
			AnimateAction action = new AnimateAction(10000);
			action.setRotateTarget(0);
			action.setTiltTarget(0);
			action.setCenterTarget(lat, lon);
			action.setScaleLevel(zoom);
			action.setHost(animationCallbacks);
			action.setCallback(cb);
			mapView.getMapController().postAction(action);
			
			
			mapView.pendingSouthwest = null;
			mapView.pendingNortheast = null;
			mapView.pendingLeft = 0;
			mapView.pendingRight = 0;
			mapView.pendingTop = 0;
			mapView.pendingBottom = 0;
			
			mapView.pendingCallback = null;
		}
		
	};
	/**
	 * The callback above implements this and is handed to mapView.setOnSurfaceChangedListener;
	 * passing null there unregisters it.
	 */
	public static interface SurfaceReadyCallback {
		public void onSurfaceReady();
	}

	/**
	 * Reads center, rotation and skew from the controller and the fractional zoom from
	 * getCurrentZoom. A negative rotation is made positive: -30 gives -30 % 360 + 360 = 330, and
	 * -390 gives -30 + 360 = 330. A positive rotation is returned as read.
	 */
	@Override
	public CameraPosition getCameraPosition() {
		GeoPoint geoPoint = mapView.getMapController().getCenter();
		LatLng latLng = GeoUtils.toLatLng(geoPoint);
		float rotate = mapView.getMapController().getRotation();

		if (rotate < 0) {
			rotate = rotate % 360 + 360;
		}

		float skew = mapView.getMapController().getSkew();

		float zoom = getCurrentZoom();
		return CameraPosition.builder().zoom(zoom)
				.target(latLng).rotate(rotate).skew(skew).build();
	}
	
	@Override
	public float getZoomLevel(){
		return mapView.getMap().getMaxZoomLevel();
	}

	/**
	 * The map's maximum level is an int, widened to float here.
	 */
	@Override
	public float getMaxZoom(){
		return mapView.getMap().getMaxZoomLevel();
	}

	/**
	 * Dispatches on params.type and runs the matching immediate action with no duration and no
	 * callback; a null update, null params or an unknown type does nothing. Types 3 and 6 both
	 * zoom to a level but read different fields, zoomLevel and zoom. Type 10 applies one padding
	 * to all four sides, while type 11 uses a padding for each side.
	 */
	@Override
	public void moveCamera(CameraUpdate update) {
		if(null == update){
			return;
		}
		CameraUpdateParams params = update.getParams();
		if(null == params){
			return;
		}
		
		switch (params.type) {
		case 0:
			zoomIn(false, 0, null);
			break;
		case 1:
			zoomOut(false,0, null);
			break;
		case 2:
			scrollBy(params.scrollX, params.scrollY, false, 0, null);
			break;			
		case 3:
			zoomToLevel(params.zoomLevel, false, 0, null);
			break;
		case 4:
			zoomByFactor(params.zoomAmount, false, 0, null);
			break;
		case 5:
			zoomAroundPoint(params.focusAmount, params.focus.x, params.focus.y, false, 0, null);
			break;
		case 6:
			zoomToLevel(params.zoom, false, 0, null);
			break;
		case 7:
			moveToLatLng(params.center.latitude, params.center.longitude, false, 0, null);
			break;
		case 8:
			moveToLatLngZoom(params.centerWithZoom.latitude, params.centerWithZoom.longitude, params.centerZoom, false, 0, null);
			break;
		case 9:
			moveToBounds(params.bounds, params.boundsPadding, false, 0, null);
			break;
		case 10:
			moveToBoundsWithPadding(params.paddingBounds, params.padding, params.padding, params.padding, params.padding, false, 0, null);
			break;
		case 11:
			moveToBoundsWithPadding(params.paddingBounds, params.paddingLeft, params.paddingRight, params.paddingTop, params.paddingBottom, false, 0, null);
			break;
		case 12:
			setRotateAndSkew(params.rotate,params.skew, false, 0, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the same type table as moveCamera, but every branch animates with the given duration
	 * and passes cb on; cb is never called when the update, its params or its type is rejected.
	 */
	@Override
	public void animateCamera(CameraUpdate update, long duration,
			CancelableCallback cb) {
		if(null == update){
			return;
		}
		CameraUpdateParams params = update.getParams();
		if(null == params){
			return;
		}
		
		switch (params.type) {
		case 0:
			zoomIn(true, duration, cb);
			break;
		case 1:
			zoomOut(true, duration, cb);
			break;
		case 2:
			scrollBy(params.scrollX, params.scrollY, true, duration, cb);
			break;			
		case 3:
			zoomToLevel(params.zoomLevel, true, duration, cb);
			break;
		case 4:
			zoomByFactor(params.zoomAmount, true, duration, cb);
			break;
		case 5:
			zoomAroundPoint(params.focusAmount, params.focus.x, params.focus.y, true, duration, cb);
			break;
		case 6:
			zoomToLevel(params.zoom, true, duration, cb);
			break;
		case 7:
			moveToLatLng(params.center.latitude, params.center.longitude, true, duration, cb);
			break;
		case 8:
			moveToLatLngZoom(params.centerWithZoom.latitude, params.centerWithZoom.longitude, params.centerZoom, true, duration, cb);
			break;
		case 9:
			moveToBounds(params.bounds, params.boundsPadding, true, duration, cb);
			break;
		case 10:
			moveToBoundsWithPadding(params.paddingBounds, params.padding, params.padding, params.padding, params.padding, true, duration, cb);
			break;
		case 11:
			moveToBoundsWithPadding(params.paddingBounds, params.paddingLeft, params.paddingRight, params.paddingTop, params.paddingBottom, true, duration, cb);
			break;
		case 12:
			setRotateAndSkew(params.rotate,params.skew, true, duration, cb);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the controller's queued actions are cleared here.
	 */
	@Override
	public void clearMap() {
		mapView.getMapController().clearActions();
		
	}

	/**
	 * Any value other than 1 or 2 changes nothing. The controller's satellite flag and GeoUtils'
	 * normal mode are always set together, opposite to each other.
	 */
	@Override
	public void setMapType(int mapType) {
		// 2: satellite, 1: normal
		if (mapType == 2) {
			mapView.getMapController().setSatellite(true);
			GeoUtils.setNormalMode(false);
		} else if (mapType == 1) {
			mapView.getMapController().setSatellite(false);
			GeoUtils.setNormalMode(true);
		}
	}


	/**
	 * Reports 2 when the controller is in satellite mode and 1 otherwise, so no other type is ever
	 * returned.
	 */
	@Override
	public int getMapType() {
		return mapView.getMapController().isSatellite() ? 2 : 1;
	}

	@Override
	public void setZoomGesturesEnabled(boolean enabled) {
		mapView.getMap().setZoomGesturesEnabled(enabled);
	}

	@Override
	public boolean isTrafficEnabled() {
		return mapView.getMap().isTrafficEnabled();
	}

	public Context getContext() {
		return context;
	}

    @Override
    void onResume() {
        mapView.onResume();
    }

    @Override
    void onPause() {
        mapView.onPause();
        refreshScheduler.enable();
    }

	/**
	 * Pauses the view as onPause does, and also disables the static scheduler, which every
	 * controller shares.
	 */
	@Override
	void onLowMemory() {
		mapView.onPause();
		refreshScheduler.disable();
	}

	/**
	 * Pauses the shared scheduler before destroying the view; the static field still holds the
	 * scheduler afterwards, so a later constructor reuses it.
	 */
	@Override
	void onDestroy() {

		refreshScheduler.pause();

		mapView.destroy();
	}
	
	/**
	 * Each listener setter stores the listener straight on a view field, so passing null replaces
	 * any listener set before.
	 */
	@Override
	void setOnMapClickListener(TencentMap.OnMapClickListener listener){
		mapView.mapClickListener = listener;
	}
	
	@Override
	void setOnMapLongClickListener(TencentMap.OnMapLongClickListener listener){
		mapView.mapLongClickListener = listener;
	}

	@Override
	void setOnMarkerClickListener(TencentMap.OnMarkerClickListener listener){
		mapView.markerClickListener = listener;
	}

	@Override
	void setOnInfoWindowClickListener(TencentMap.OnInfoWindowClickListener listener){
		mapView.infoWindowClickListener = listener;
	}
	
	/**
	 * Besides storing the listener, tells the view whether none is set, and registers
	 * animationEndListener with the controller again; that listener delivers
	 * onCameraChangeFinished.
	 */
	@Override
	void setOnCameraChangeListener(TencentMap.OnCameraChangeListener listener){
		mapView.cameraChangeListener = listener;
		mapView.setCamerChangeListener(listener == null);
		mapView.getMapController().addAnimationEndListener(animationEndListener);
	}
	
	/**
	 * Delegates to moveToCenter with skew 0.
	 */
	@Override
	void setCenterAnimated(LatLng latLng, float zoom, float rotate, boolean animated) {
		moveToCenter(latLng, zoom, rotate, 0, animated);
	}
	
	/**
	 * Always posts a one-second animation to the target center, level, rotation and tilt. The
	 * animated flag only picks the pivot: the getNaviFixX/getNaviFixY pair when true, the
	 * getNaviFixX2D/getNaviFixY2D pair when false. Because the action uses the alternate pivot,
	 * mapMessageListener moves the map by the offset from that pivot to the view center and syncs
	 * the view's center. Queued actions are cleared first, so this action does not wait behind
	 * older ones.
	 */
	@Override
	void moveToCenter(LatLng latLng, float zoom, float rotate, float skew, boolean animated) {	
		AnimateAction action = new AnimateAction(10000);
		action.setCenterTarget((int) (latLng.latitude * 1E6), (int) (latLng.longitude * 1E6));
		action.setScaleLevel(zoom);
		action.setRotateTarget(rotate);
		action.setTiltTarget(skew);
		action.setHost(animationCallbacks);
		action.setUseAltPivot(true);
		action.setDuration(1000);
		if(animated) {
			action.setPivot(mapView.getNaviFixX(), mapView.getNaviFixY());
		} else {
			action.setPivot(mapView.getNaviFixX2D(), mapView.getNaviFixY2D());
		}
		mapView.getMapController().clearActions();
		mapView.getMapController().postAction(action);	
	}

	private float computeZoomBetween(int dx, int dy, GeoPoint start, GeoPoint end, boolean skewAndRotate) {
        return 0;
    }

	@Override
	float calculateDistance(LatLng src, LatLng dst) {
		GeoPoint start = new GeoPoint((int) (src.latitude * 1E6), (int) (src.longitude * 1E6));
		GeoPoint end = new GeoPoint((int) (dst.latitude * 1E6), (int) (dst.longitude * 1E6));
		float d = computeZoomBetween(mapView.viewWidth, mapView.viewHeight, start, end, false);
		return d;
	}
    
    /**
     * A zero width or height is ignored.
     */
    @Override
	public void onSizeChanged(int w, int h) {

    	if(w == 0 || h == 0){
    		return;
    	}
    	
    	if(pendingStart != null && pendingEnd == null){
    	}
    }
	
	/**
	 * Passes the handler and bitmap config straight to the view.
	 */
	@Override
	void setRenderHandler(Handler renderHandler, Bitmap.Config bitmapConfig) {
		mapView.setRenderHandler(renderHandler, bitmapConfig);
	}

	@Override
	public void setMapStyle(int mapStyle) {
		mapView.styleManager.setMapStyle(mapStyle);
	}

	@Override
	void setLanguage(int language) {
		mapView.styleManager.setLanguage(language, context);
	}

	/**
	 * Unlike setLanguage, requests a render after changing the orientation, so the new orientation
	 * is drawn without waiting for another change.
	 */
	@Override
	void setOrientation(int orientation) {
		mapView.styleManager.setOrientation(orientation, context);
		mapView.getMapController().requestRender();
	}
	
	/**
	 * Returns null for a null input; otherwise converts the LatLng to a GeoPoint and lets the map
	 * format it.
	 */
	@Override
	String formatLatLng(LatLng latLng) {
		
		if(latLng == null){
			return null;
		}
		GeoPoint geoPoint = GeoUtils.toGeoPoint(latLng);
		return mapView.getMap().formatPoint(geoPoint);
	}

	/**
	 * Does nothing after release instead of reaching into a null view.
	 */
	@Override
	void setTrafficEnabled(boolean enable) {
		if(mapView!=null){
			mapView.getMap().setTrafficEnabled(enable);
		}
		
	}

	@Override
	void setOnGestureListener(TencentMapGestureListener listener) {
		if(mapView != null){
			mapView.setMapGestureListener(listener);
		}
	}

	@Override
	void setBuildingsEnabled(boolean still) {
		if(mapView != null){
			mapView.setInfoWindowStill(still);
		}
	}

	/**
	 * Writes the style parameter at index through styleManager and requests a render so the change
	 * is drawn; does nothing after release.
	 */
	@Override
	void setZoomAt(int index, float value) {
		if(mapView != null){
			mapView.styleManager.setStyleParam(index, value, getContext());
			mapView.getMapController().requestRender();
		}
	}

	/**
	 * Returns 0 when the view or its styleManager is missing.
	 */
	@Override
	float getScaleAt(int index) {
		return mapView != null && mapView.styleManager != null ? mapView.styleManager.getStyleParam(index) : 0.0f;
	}

    /**
     * Clamps each ratio to [0, 1], converts it to pixels of the current view size and stores both
     * the pixels and the ratios. On a 1080x1920 view, (0.5, 1.4) becomes (0.5, 1.0) and an offset
     * of (540, 1920). calculateZoom later reads the stored ratios as a center offset.
     */
    @Override
    void setOffset(float x, float y) {
        
        if(mapView == null){
            return;
        }
        
        if(x < 0){
            x = 0.0f;
        } else if(x > 1){
            x = 1.0f;
        }
        
        if(y < 0){
            y = 0.0f;
        } else if(y > 1){
            y = 1.0f;
        }
        
        int dx = (int) ((float)mapView.viewWidth * x);
        int dy = (int) ((float)mapView.viewHeight * y);
        mapView.setOffset(dx, dy);
        mapView.offsetRatioX = x;
        mapView.offsetRatioY = y;
    }

	@Override
	void setIndoorLevel(int level) {
		if(mapView!=null){
			mapView.setCompassExtraPadding(level);
		}
		
	}

	@Override
	String getMapId() {
		return "3.0.6";
	}

	@Override
	int loadImage(byte[] data, String name) {
		return -1;
	}

	@Override
	void setOnCompassClickListener(TencentMap.OnCompassClickedListener listener) {
		if(mapView != null){
			mapView.compassClickedListener = listener;
		}
	}

    /**
     * Projects onto a Mercator pixel grid 2^28 wide: longitude -180 maps to x = 0, 0 to x = 2^27
     * and 180 to x = 2^28. The equator sits at y = 2^27, and northern points get a larger y here.
     * The given result is filled when one is passed; otherwise a new ScreenPoint is allocated.
     */
    public ScreenPoint toMercator(GeoPoint pt, ScreenPoint result) {
        // 2^28: the world size in pixels at level 20
        double ms = 2.68435456E08;
        double ms2 = ms / 2;
        
        // make sure doLat will not reach maximum
        double mapLatMax = 0.9999;
        double mapLatMin = -0.9999;
        
        // Clamping the sine to ±0.9999 keeps the logarithm finite near the poles, where 1 - sin or
        // 1 + sin would reach zero; in practice it caps latitude near 89.19 degrees.
        double doLat = Math.sin(pt.getLatitudeE6() / 1e6 * (double)(Math.PI / 180));
        doLat = Math.min(Math.max(doLat, mapLatMin), mapLatMax);

        double doLon = pt.getLongitudeE6() / 1e6;

        double x = ms2 + ms / 360 * doLon;
        double y = ms2 + ms / (2 * Math.PI) * 0.5
                * Math.log((1.0 + doLat) / (1.0 - doLat));
        
        if(result == null){
            result = new ScreenPoint();
        }
        result.set(x, y);

        return result;
    }
    
    /**
     * Estimates the level at which the bounds fit the view: the Mercator spans between the corners
     * are compared with the view width and a usable height, and the level is 20 minus the larger
     * log2 ratio. The usable height is height - top - right divided by cos(heading), so tilt
     * allows more vertical room; a heading of exactly 90 becomes 89 so the cosine is not zero. A
     * 1080-pixel width and an x span of 4320 give log2(4) = 2, so level 18 when x dominates.
     * Ratios below 1 are floored to 0, so the result never exceeds 20, and it is 0 when the view
     * has no size or a corner is null.
     */
    public float calculateZoomToFit(float heading, int top, int right, LatLng southwest, LatLng northeast) {
        
        int width = mapView.viewWidth;
        int height = mapView.viewHeight;
        float d = 0.0f;
        if(width != 0 && height != 0 && southwest != null && northeast != null){
            GeoPoint sw = GeoUtils.toGeoPoint(southwest);
            GeoPoint ne = GeoUtils.toGeoPoint(northeast);
            
            ScreenPoint swScreen = toMercator(sw, null);
            ScreenPoint neScreen = toMercator(ne, null);
            
            double distX = neScreen.x - swScreen.x;
            distX = distX < 0 ? Math.abs(distX) : distX;
            
            double distY = neScreen.y - swScreen.y;
            distY = distY < 0 ? Math.abs(distY) : distY;
            
            double ws = (double)distX * 1.0;
            double hs = (double)distY * 1.0;
            
            
            heading = (heading == 90f) ?  89f : heading;
            
            int mapHeight = (int) ((height - top - right) / Math.cos(heading * Math.PI / 180));
            mapHeight = mapHeight <= 0 ? 1 : mapHeight;
            
            double xLevel = Math.log(ws / (width <= 0 ? 1 :  width)) / Math.log(2);
            double yLevel = Math.log(hs / (mapHeight)) / Math.log(2);
            
            xLevel = xLevel < 0 ? 0 : xLevel;
            yLevel = yLevel < 0 ? 0 : yLevel;
                        
            d = (float)(20 - Math.max(xLevel, yLevel));
        }
        return d;
    }
    
    /**
     * Like calculateZoomToFit, but with four paddings and no tilt: the usable width is width -
     * left - right and the usable height is height - top - bottom, each floored to 1 pixel.
     * Negative log levels are not floored here, so small bounds can give levels above 20. When
     * center is given, it receives the middle of the bounds, averaged in degrees, shifted in
     * Mercator pixels by half the padding difference times 2^span; right 200, left 0 and span 2
     * move x by 200 * 4 / 2 = 400.
     */
    public float calculateZoomToFitWithCenter(int left, int right, int top, int bottom, LatLng southwest, LatLng northeast, GeoPoint center) {
        
        int width = mapView.viewWidth;
        int height = mapView.viewHeight;
        float d = 0.0f;
        if(width != 0 && height != 0 && southwest != null && northeast != null){
            GeoPoint sw = GeoUtils.toGeoPoint(southwest);
            GeoPoint ne = GeoUtils.toGeoPoint(northeast);
            
            ScreenPoint swScreen = toMercator(sw, null);
            ScreenPoint neScreen = toMercator(ne, null);
            
            double distX = neScreen.x - swScreen.x;
            distX = distX < 0 ? Math.abs(distX) : distX;
            
            double distY = neScreen.y - swScreen.y;
            distY = distY < 0 ? Math.abs(distY) : distY;
            
            double ws = (double)distX * 1.0;
            double hs = (double)distY * 1.0;
            
            int mapWidth = (int)(width - left - right);
            int mapHeight = (int)(height - top - bottom);
            
            mapHeight = mapHeight <= 0 ? 1 : mapHeight;
            
            double xLevel = Math.log(ws / (mapWidth <= 0 ? 1 :  mapWidth)) / Math.log(2);
            double yLevel = Math.log(hs / (mapHeight)) / Math.log(2);
                        
            double span = Math.max(xLevel, yLevel);
            d = (float)(20 - span);
            
            if(center != null){
            	double south = (southwest.latitude + northeast.latitude) / 2;
            	double west = (southwest.longitude + northeast.longitude) / 2;

            	double dx = (right - left) * Math.pow(2, span) / 2;
            	double dy = (top - bottom) * Math.pow(2, span) / 2; 

            	LatLng p = new LatLng(south, west);
            	GeoPoint centerGeo = GeoUtils.toGeoPoint(p);
            	ScreenPoint pt = toMercator(centerGeo, null);
            	
            	pt.x = pt.x + dx;
            	pt.y = pt.y + dy;
            	
            	GeoPoint geoPoint = toGeoPoint(pt, null);
            	center.setLatitudeE6(geoPoint.getLatitudeE6());
            	center.setLongitudeE6(geoPoint.getLongitudeE6());
            }
        }
        return d;
    }
    
    /**
     * Inverse of toMercator on the same 2^28 grid: x maps back to longitude linearly and y back to
     * latitude through asin of tanh written with exp, so (2^27, 2^27) gives (0, 0). Results are
     * truncated to E6 integers.
     */
    private GeoPoint toGeoPoint(ScreenPoint pt, GeoPoint result) {
        // 2^28: the world size in pixels at level 20
        double ms = 2.68435456E08;
        double ms2 = ms / 2;
        
        double y = pt.y - ms2;
        double x = pt.x - ms2;
        
        double mapLon = x / (ms / 360);
        double mapLat = Math.asin(1.0 - 2.0 / (Math.pow(Math.E, y / 0.5 / (ms / (2 * Math.PI))) + 1.0)) * 180.0 / Math.PI;
        
        if(result == null){
            result = new GeoPoint(0, 0);
        }
        result.setLatitudeE6((int) (mapLat * 1e6));
        result.setLongitudeE6((int) (mapLon * 1e6));
        
        return result;
    }
    
    
    /**
     * Adds log2 of the scale ratio to the integer level: level 15 with ratio 2 gives 16, and ratio
     * 1.5 gives about 15.58.
     */
    public float getCurrentZoom(){
    	return (float) ((float) mapView.getMapController().getZoomLevel() + Math.log(mapView.getMapController().getScaleRatio()) / Math.log(2));
    }
    
    /**
     * Returns 0 for null bounds. The y comes from getNaviFixY when useFixPoint is set and from
     * getNaviFixY2D otherwise, and a negative value means half the view height. The space below
     * it, viewHeight minus that y, is passed as the second padding, so the fit uses only the area
     * between the top padding and that line. With height 1920, y 1400 and padding 100, 1920 - 100
     * - 520 = 1300 pixels remain before the tilt correction. rotate is used as the heading only
     * when useFixPoint is set.
     */
    @Override
    float calculateBoundsZoom(LatLngBounds bounds, float rotate, int padding, boolean useFixPoint){
    	if(bounds == null){
    		return 0;
    	} else {
    		
    		int fixPoint = useFixPoint ? mapView.getNaviFixY() : mapView.getNaviFixY2D();
    		float rotateAngle = useFixPoint ? rotate : 0.0f;
    		// A negative fix point falls back to half the view height.
    		fixPoint = fixPoint < 0 ? mapView.viewHeight / 2 : fixPoint;
    		float zoom = calculateZoomToFit(rotateAngle, padding, mapView.viewHeight - fixPoint, bounds.southwest, bounds.northeast);
    		return zoom;
    	}
    }
    
    /**
     * Starts from calculateZoomToFit over the box spanned by src and dst, then refines it by
     * projecting dst with parameters centered on src and stepping the level by 0.1. If dst is
     * outside the usable screen at the start, the level drops until dst comes inside; otherwise it
     * rises until dst leaves. The first level where that status flips is returned. Reaching the
     * map's maximum or minimum level returns that bound, and null input returns 0.
     */
    @Override
	float calculateZoom(LatLng src, LatLng dst, float degree, float rotate, int padding, boolean useFixPoint) {
    	
    	if(src == null || dst == null){
    		return 0;
    	}
    	
    	LatLngBounds.Builder lbBuilder = new LatLngBounds.Builder();
    	lbBuilder.include(src);
    	lbBuilder.include(dst);

		int fixPoint = useFixPoint ? mapView.getNaviFixY() : mapView.getNaviFixY2D();
		float rotateAngle = useFixPoint ? degree : 0.0f;
		fixPoint = fixPoint < 0 ? mapView.viewHeight / 2 : fixPoint;
		float startZoom = calculateZoomToFit(rotateAngle, padding, mapView.viewHeight - fixPoint, lbBuilder.build().southwest, lbBuilder.build().northeast);
		
		// check final zoom level
		int latE6 = (int) (src.latitude * 1E6);
		int lonE6 = (int) (src.longitude * 1E6);
		// The search sets center, rotation, skew, offset and scale on cloneParam only, never on
		// the controller.
		MapParam cloneParam = mapView.getMapController().getMapParamCopy();
		cloneParam.setCenter(latE6, lonE6);
		cloneParam.setRotate(rotate);
		cloneParam.setSkew(rotateAngle);
		
		MapProjector projector = new MapProjector(cloneParam, mapView.getMapContext());
		
		float maxLevel = mapView.getMap().getMaxZoomLevel();
		float minLevel = mapView.getMap().getMinZoomLevel();
		int viewWidth = mapView.viewWidth;
		int viewHeight = mapView.viewHeight;
		
		GeoPoint geoPoint = new GeoPoint((int) (dst.latitude * 1E6), (int) (dst.longitude * 1E6));
		
		// Stored offset ratios lie in [0, 1]; subtracting 0.5 turns them into an offset from the
		// view center, so a ratio of 0.5 gives 0.
		cloneParam.setCenterOffset(mapView.offsetRatioX - 0.5f, mapView.offsetRatioY - 0.5f);
		// Uses the same 1/2^(max - level) rule as zoomToLevel: a maximum of 20 and level 17.5 give
		// about 0.177.
		float scale = (float) (1.0f / Math.pow(2.0f, mapView.getMap().getMaxZoomLevel() - startZoom));
		cloneParam.setScale(scale);
		
		ScreenPoint point = projector.toScreenLocation(geoPoint);
		// dst counts as outside when it lies on or beyond the left, right or bottom edge, or at or
		// above the top padding line; with padding 100, y = 100 is outside.
		boolean bFlag = false;
		if(point.x <= 0 || point.x >= viewWidth || point.y <= padding || point.y >= viewHeight){
			bFlag = true;
		}	
		// step the zoom by 0.1 until the destination crosses the edge of the visible area
		do{	
			if(startZoom >= maxLevel){
				return maxLevel;
			}
			
			if(startZoom <= minLevel){
				return minLevel;
			}
			
			if(bFlag){
				startZoom = (float) (startZoom - 0.1);
			} else {
				startZoom = (float) (startZoom + 0.1);
			}
			scale = (float) (1.0f / Math.pow(2.0f, mapView.getMap().getMaxZoomLevel() - startZoom));
			cloneParam.setScale(scale);
			
			point = projector.toScreenLocation(geoPoint);
			boolean zoomInFlag = false;
			if(point.x <= 0 || point.x >= viewWidth || point.y <= padding || point.y >= viewHeight){
				zoomInFlag = true;
			}	
			
			// Stops at the first step whose outside test differs from the starting one, so the
			// result is the first level, in steps of 0.1, that lies past the edge.
			if(zoomInFlag == !bFlag){
				 return startZoom;
			}
			
			
		} while(true);
	}
    
	/**
	 * Runs calculateZoomToFitWithCenter and, when center is given, writes the computed center back
	 * in degrees by dividing the E6 values by 1e6; the value returned is that method's level.
	 */
	@Override
	float calculateScale(int left, int right, int top, int bottom, LatLng src, LatLng dst, LatLng center) {
		GeoPoint geoPoint = new GeoPoint();
		float scale = calculateZoomToFitWithCenter(left, right, top, bottom, src, dst, geoPoint);
		if(center != null){
			center.latitude = geoPoint.getLatitudeE6() / 1E6;
			center.longitude = geoPoint.getLongitudeE6() / 1E6;
		}
		
		return scale;
	}

	/**
	 * Clamps both ratios to [0, 1], converts them to pixels of the view size and stores them with
	 * setNaviFix along with the ratios, the same scheme setOffset uses; (0.5, 0.75) on a 1080x1920
	 * view gives (540, 1440).
	 */
	@Override
	void setSkew(float x, float y) {
		if(mapView == null){
			return;
		}

		if(x < 0){
			x = 0.0f;
		} else if(x > 1){
			x = 1.0f;
		}

		if(y < 0){
			y = 0.0f;
		} else if(y > 1){
			y = 1.0f;
		}

		int dx = (int) ((float)mapView.viewWidth * x);
		int dy = (int) ((float)mapView.viewHeight * y);
		mapView.setNaviFix(dx, dy);
		mapView.naviFixRatioX = x;
		mapView.naviFixRatioY = y;
	}
    
	/**
	 * Passes left and top to the controller with 0 as the third argument.
	 */
	@Override
	void setMapPadding(float left, float top) {
		if(mapView == null){
			return;
		}
		
		mapView.getMapController().setPadding(left, top, 0);
	}

	public void setMediaOverlayOrder(boolean isOnTop){
		mapView.setZOrderMediaOverlay(isOnTop);
	}
	
	/**
	 * Posts the same one-second action as moveToCenter, with queued actions cleared first, but
	 * sets no pivot and never reads the animated flag.
	 */
	@Override
	void animateToCenter(LatLng latLng, float zoom, float rotate, float skew, boolean animated) {	
		AnimateAction action = new AnimateAction(10000);
		action.setCenterTarget((int) (latLng.latitude * 1E6), (int) (latLng.longitude * 1E6));
		action.setScaleLevel(zoom);
		action.setRotateTarget(rotate);
		action.setTiltTarget(skew);
		action.setHost(animationCallbacks);
		action.setUseAltPivot(true);
		action.setDuration(1000);
		mapView.getMapController().clearActions();
		mapView.getMapController().postAction(action);	
	}

	@Override
	void onStart() {
	}

	@Override
	void onStop() {
	}
	
	public void setPillar2DStyle(boolean flag){
		mapView.setDrawPillarWith2DStyle(flag);
	}

	@Override
	void setOnMapLoadedListener(TencentMap.OnMapLoadedCallback callback) {
		mapView.mapLoadedCallback = callback;
	}
     
	// for animation handling:
	private AnimateAction.AnimationHost animationCallbacks = new AnimateAction.AnimationHost() {
		// Each getter lets a running AnimateAction read the live camera and returns 0 or null once
		// release has cleared mapView, rather than dereferencing null.
		@Override
		public float getZoomScale() {
			return mapView == null ? 0.0f : mapView.getMapController().getScale();
		}

		@Override
		public int getMaxZoom() {
			return mapView == null ? 0 : mapView.getMap().getMaxZoomLevel();
		}

		@Override
		public GeoPoint getCurrentPoint() {
			return mapView == null ? null : mapView.getMapController().getCenter();
		}

		@Override
		public float getCurrentRotate() {
			return mapView == null ? 0.0f : mapView.getMapController().getRotation();
		}

		@Override
		public float getCurrentTilt() {
			return mapView == null ? 0.0f : mapView.getMapController().getSkew();
		}

		// Returns the fractional zoom from getCurrentZoom, not the controller's integer level.
		@Override
		public float getZoomLevel() {
			return mapView == null ? 0.0f : CameraController.this.getCurrentZoom();
		}

		// The target comes from the view's getNaviCenter, not from the controller's center.
		@Override
		public GeoPoint getTargetPoint() {
			return mapView == null ? null : mapView.getNaviCenter();
		}

		// Work is posted to the view's handler; it is dropped when the runnable, the view or its
		// handler is null.
		@Override
		public void postRunnable(Runnable runnable) {
			if (runnable != null && mapView != null) {
				if (mapView.handler != null) {
					mapView.handler.post(runnable);
				}
			}
		}
	};

	/**
	 * Receives every dispatched message but acts only on AnimateActions of type 10000. Their parts
	 * are applied in a fixed order: pivot shift, translation, scale, center, rotation, tilt, so a
	 * center carried by the same message is set after any moves.
	 */
	private MessageDispatcher.MessageListener mapMessageListener = new MessageDispatcher.MessageListener() {

		@Override
		public void onMessage(BaseAction action) {
			if (action.type == 10000) {
				if (action instanceof AnimateAction) {
					AnimateAction animateAction = (AnimateAction) action;

					// decode scale center process
					if (animateAction.hasPivot()) {
						int x = animateAction.getPivotX();
						int y = animateAction.getPivotY();
						// With the alternate pivot, the map is moved by the offset from the pivot
						// to the view center; on a 1080x1920 view a pivot at (540, 1400) gives
						// moveBy(0, -440). A pivot without that flag is not applied here.
						if (animateAction.usesAltPivot()) {
							int dx = mapView.viewWidth / 2 - x;
							int dy = mapView.viewHeight / 2 - y;
							mapView.getMapController().moveBy((double) dx, (double) dy);
						}
					}

					if (animateAction.hasTranslation()) {
						int x = animateAction.getTranslatedX();
						int y = animateAction.getTranslatedY();
						int dx = (int) x;
						int dy = (int) y;
						mapView.getMapController().moveBy((double) dx, (double) dy);
					}

					if (animateAction.hasScale()) {
						float s = animateAction.getScale();
						mapView.getMapController().applyScale(s);
					}

					if (animateAction.hasCenter()) {
						int x = animateAction.getCenterLatE6();
						int y = animateAction.getCenterLonE6();

						mapView.getMapController().setCenter(x, y);
						// For actions that use the alternate pivot, the view's own center is
						// synced to the same E6 values.
						if(animateAction.usesAltPivot()) {
							mapView.syncCenter(x, y);
						}
					}

					if (animateAction.hasRotate()) {
						float r = animateAction.getRotate();
						mapView.getMapController().setRotation(r);
					}

					if (animateAction.hasTilt()) {
						float k = animateAction.getTilt();
						mapView.getMapController().setSkew(k);
					}
				}
				
			}
		}

	};

	/**
	 * Reports the finished camera to the change listener when one is set, then fires the
	 * map-loaded callback and clears it, so that callback runs at most once for each time
	 * setOnMapLoadedListener sets it.
	 */
	private AnimationEndListener animationEndListener = new AnimationEndListener() {
		
		@Override
		public void onAnimationEnd() {
			if(mapView.cameraChangeListener != null){
				CameraPosition camera = getCameraPosition();
				mapView.cameraChangeListener.onCameraChangeFinished(camera);
			}
			
			if(mapView.mapLoadedCallback != null){
				mapView.mapLoadedCallback.onMapLoaded();
			}
			mapView.mapLoadedCallback = null;
		}
	};
	
}
