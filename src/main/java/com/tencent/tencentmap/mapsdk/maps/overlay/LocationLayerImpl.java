/*
 * Shows the device position on the map as a centred marker and a translucent accuracy circle, fed
 * by a LocationSource. isActivated starts delivery: it creates the listener on first use,
 * activates the source once and makes existing overlays visible again. deactivate removes the
 * overlays and detaches the source. Each fix is copied into lastLocation, drawn, and then passed
 * to the optional OnMyLocationChangeListener.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;

import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class LocationLayerImpl extends LocationDelegate {

	private MarkerDelegate markerDelegate = null;
	private OverlayProxy overlayFactory = null;
	private LocationSource.OnLocationChangedListener locationListener = null;
	private LocationSource locationSource = null;
	private boolean activated = false;
	private Marker locationMarker = null;
	private Circle accuracyCircle = null;
	private TencentMap.OnMyLocationChangeListener myLocationListener = null;
	/**
	 * Blue fill at alpha 102 of 255 (about 40 percent); the circle stroke colour is set to 0 in
	 * updateLocation.
	 */
	private int circleFillColor = Color.argb(102, 0, 163, 255);

	private Location lastLocation = null;

	public LocationLayerImpl(MarkerDelegate markerDelegate,
			OverlayProxy overlayFactory, Context context) {
		this.markerDelegate = markerDelegate;
		this.overlayFactory = overlayFactory;
	}

	/**
	 * Deactivates first, so the overlays are removed while the factories are still referenced.
	 */
	public void release() {
		deactivate();
		markerDelegate = null;
		overlayFactory = null;
	}

	@Override
	boolean isActivated() {
		// With no source set this returns false and changes nothing.
		boolean ret = locationSource != null;
		if (!ret) {
			return ret;
		}
		if (locationListener == null)
			locationListener = createLocationListener();
		if (locationMarker != null) {
			locationMarker.setVisible(true);
		}
		if (accuracyCircle != null) {
			accuracyCircle.setVisible(true);
		}
		// The flag keeps the source from being activated twice when this is called repeatedly, but
		// the overlays are made visible on every call.
		if (!activated) {
			activated = true;
			locationSource.activate(locationListener);
		}
		return true;

	}

	@Override
	void deactivate() {
		if (locationMarker != null) {
			locationMarker.setVisible(false);
			locationMarker.remove();
			locationMarker = null;
		}
		if (accuracyCircle != null) {
			accuracyCircle.setVisible(false);
			accuracyCircle.remove();
			accuracyCircle = null;
		}
		// The source is detached and cleared only while active, so after this a source must be set
		// again before activation can succeed.
		if (activated) {
			activated = false;
			locationListener = null;
			if (locationSource != null) {
				locationSource.activate(null);
				locationSource.deactivate();
				locationSource = null;
			}
		}
	}

	@Override
	void setLocationSource(LocationSource location) {
		// When switching sources while active, the old source is detached and the new one gets the
		// same listener. Passing null leaves the flag set with no source.
		if (activated && locationSource != null && locationSource != location) {
			locationSource.activate(null);
			locationSource.deactivate();
		}
		locationSource = location;
		if (activated && location != null) {
			locationSource.activate(locationListener);
		}
	}

	private void updateLocation(final Location answer) {
		if (answer != null) {
			LatLng locationLatLng = new LatLng(answer.getLatitude(),
					answer.getLongitude());
			// The circle is created on the first fix with radius 1 and then resized to the fix's
			// accuracy on every update.
			if (accuracyCircle == null) {
				CircleOptions copt = new CircleOptions();
				copt.radius(1.0).fillColor(circleFillColor).strokeColor(0);
				accuracyCircle = overlayFactory.addCircle(copt);
			}
			accuracyCircle.setCenter(locationLatLng);
			accuracyCircle.setRadius(answer.getAccuracy());

			// The marker is created on the first fix, anchored at its icon centre, with its info
			// window disabled.
			if (locationMarker == null) {
				MarkerOptions mopt = new MarkerOptions();
				mopt.anchor(0.5f, 0.5f);
				mopt.position(new LatLng(answer.getLatitude(), answer
						.getLongitude()));
				mopt.icon(BitmapDescriptorFactory
						.fromAsset(MapUtils.MY_LOCATION_ICON));
				mopt.infoWindowEnable(false);
				locationMarker = markerDelegate.addMarker(mopt, markerDelegate);
			} else {
				locationMarker.setPosition(new LatLng(answer.getLatitude(),
						answer.getLongitude()));
			}
			locationMarker.setPosition(locationLatLng);
		}
	}

	private LocationSource.OnLocationChangedListener createLocationListener() {
		LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {

			@Override
			public void onLocationChanged(final Location answer) {
				if (answer != null) {
					// The first fix is copied whole; after that only these seven fields are
					// overwritten on the same object.
					if (lastLocation == null) {
						lastLocation = new Location(answer);
					} else {
						lastLocation.setLongitude(answer.getLongitude());
						lastLocation.setLatitude(answer.getLatitude());
						lastLocation.setAccuracy(answer.getAccuracy());
						lastLocation.setProvider(answer.getProvider());
						lastLocation.setTime(answer.getTime());
						lastLocation.setSpeed(answer.getSpeed());
						lastLocation.setAltitude(answer.getAltitude());
					}
					updateLocation(answer);

					if (myLocationListener != null)
						myLocationListener.onMyLocationChange(answer);
				}
			}
		};
		return locationListener;
	}

	@Override
	Location getLastLocation() {
		// Returns a copy, so callers cannot change the cached fix.
		return lastLocation == null ? null : new Location(lastLocation);
	}

	@Override
	boolean isRunning() {
		// Reports the activation flag, not whether a source is set.
		return activated;
	}

	public void setOnMyLocationChangeListener(
			TencentMap.OnMyLocationChangeListener myLocationListener) {
		this.myLocationListener = myLocationListener;
	}
}
