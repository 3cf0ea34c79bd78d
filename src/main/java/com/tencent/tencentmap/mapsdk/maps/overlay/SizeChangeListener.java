/*
 * Callback that receives a new width and height as ints.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface SizeChangeListener {

	void onSizeChanged(int w, int h);
}
