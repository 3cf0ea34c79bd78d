/*
 * Declares the circle operations that OverlayProxy forwards to: creating a circle from options,
 * and changing or removing an existing one by its string id. The package-private constructor and
 * methods keep implementations inside this package.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public abstract class OverlayDelegate {

	OverlayDelegate(){}
	
	abstract Circle createCircle(CircleOptions options, OverlayProxy proxy);
	
	abstract void remove(String id);

	abstract void setPosition(String id, LatLng latlng);
	
	abstract void setFillColor(String id, int color);

	abstract void setRadius(String id, double radius);
	
	abstract void setStrokeColor(String id, int color);

	abstract void setStrokeWidth(String id, float width);
	
	abstract void setVisible(String id, boolean visible);
	
	abstract void setZIndex(String id, float zIndex);
	
	abstract void destroy();
	
}
