/*
 * Declares the location operations an implementation must supply; the package-private constructor
 * keeps subclasses inside this package.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.location.Location;

import com.tencent.tencentmap.mapsdk.maps.LocationSource;

public abstract class LocationDelegate {
	
	LocationDelegate(){}
	
	abstract void setLocationSource(LocationSource listener);
	
	abstract boolean isActivated();
	
	abstract void deactivate();
	
	abstract boolean isRunning();
	
	abstract Location getLastLocation();
}
