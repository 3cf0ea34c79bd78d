/*
 * Abstract contract for on-map controls and gestures. It pairs an is method with a set method for
 * compass, rotate, scale, scroll, tilt, zoom controls, zoom gestures and logo. It adds int
 * position setters for compass and logo, a my-location button switch with no getter, and
 * resetSettings.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public abstract class UiSettingsEngine {
	UiSettingsEngine() {
	}

	abstract boolean isCompassEnabled();

	abstract boolean isRotateGesturesEnabled();

	abstract boolean isScaleControlsEnabled();

	abstract boolean isScrollGesturesEnabled();

	abstract boolean isTiltGesturesEnabled();

	abstract boolean isZoomControlsEnabled();

	abstract boolean isZoomGesturesEnabled();

	abstract boolean isLogoEnabled();

	abstract void resetSettings();

	abstract void setCompassEnabled(boolean enabled);

	abstract void setRotateGesturesEnabled(boolean enabled);

	abstract void setScaleControlsEnabled(boolean enabled);

	abstract void setScrollGesturesEnabled(boolean enabled);

	abstract void setLogoEnabled(boolean enabled);

	abstract void setTiltGesturesEnabled(boolean enabled);

	abstract void setZoomControlsEnabled(boolean enabled);

	abstract void setCompassPosition(int position);

	abstract void setLogoPosition(int position);

	abstract void setMyLocationButtonEnabled(boolean enabled);

	abstract void setZoomGesturesEnabled(boolean enabled);
}
