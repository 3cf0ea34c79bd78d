/*
 * Binds an overlay to its manager and id; stop only calls the manager's disable, which removes the
 * world overlay and shows the base layer again.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class TileOverlayHandle {
	private TileOverlay overlay;
	private TileOverlayManager manager;
	private String overlayId;
	public TileOverlayHandle(TileOverlay overlay, TileOverlayManager manager, String overlayId) {
		this.overlay = overlay;
		this.manager = manager;
		this.overlayId = overlayId;
	}
	public void stop()
	{
		manager.disable();
	}
}
