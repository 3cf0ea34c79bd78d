/*
 * Common contract for drawable, hit-testable map overlays ordered by z-index.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface Overlay3 {

	public boolean hitTest(Projection2 projection, float x, float y);

	public void draw(PolylineRenderer renderer, Projection2 projection);

	public float getZIndex();
}
