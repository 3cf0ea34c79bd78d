/*
 * Null-guarded facade over a LocationDelegate. After release every call does nothing, getLocation
 * returns null and isActivated returns false.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.location.Location;

import com.tencent.tencentmap.mapsdk.maps.LocationSource;

public class LocationLayerWrapper {
	LocationDelegate delegate = null;

	public LocationLayerWrapper(LocationDelegate locationLayer) {
		delegate = locationLayer;
	}

	public void release() {
		if (null != delegate) {
			delegate = null;
		}
	}

	public final Location getLocation() {
		return null != delegate ? delegate.getLastLocation() : null;
	}

	public final void setLocationSource(LocationSource locationSource) {
		if (null != delegate)
			delegate.setLocationSource(locationSource);
	}

	/**
	 * Starts location delivery through delegate.isActivated and ignores its boolean result.
	 */
	public void activate() {
		if (null != delegate) {
			delegate.isActivated();
		}
	}

	public void deactivate() {
		if (null != delegate) {
			delegate.deactivate();
		}
	}

	/**
	 * Answers from the delegate's isRunning flag.
	 */
	public boolean isActivated() {
		if (null != delegate) {
			return delegate.isRunning();
		}
		return false;
	}
}
