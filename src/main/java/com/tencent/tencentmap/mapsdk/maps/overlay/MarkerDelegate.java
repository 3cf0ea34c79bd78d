/*
 * Null-guarded facade that passes marker operations, addressed by string id, to a MarkerEngine.
 * After release every setter does nothing, and getters return null, false or 0f. LocationLayerImpl
 * creates its location marker through this class and passes the delegate itself as the
 * widgetDelegate argument.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class MarkerDelegate {

	/**
	 * The only state; it is cleared by release and checked before every call.
	 */
	private MarkerEngine engine = null;

	public MarkerDelegate(MarkerEngine markerFactory) {
		engine = markerFactory;
	}

	/**
	 * Only drops the engine reference; markers already created stay on the map.
	 */
	public void release() {
		if (null != engine) {
			engine = null;
		}
	}

	/**
	 * Hands widgetDelegate to the engine unchanged. Returns null after release, so callers get no
	 * Marker in that case.
	 */
	public final Marker addMarker(MarkerOptions options,
			MarkerDelegate widgetDelegate) {
		return null != engine ? engine.addMarker(options, widgetDelegate)
				: null;
	}

	/**
	 * Removal after release is silently skipped, so the marker stays with the engine.
	 */
	public final void removeMarker(String id) {
		if (null != engine) {
			engine.removeMarker(id);
		}
	}

	public final void setMarkerAnchor(String id, float x, float y) {
		if (null != engine) {
			engine.setMarkerAnchor(id, x, y);
		}
	}

	public final void setMarkerVisible(String id, boolean visible) {
		if (null != engine) {
			engine.setMarkerVisible(id, visible);
		}
	}

	public final void setMarkerIcon(String id,
			BitmapDescriptor descriptor) {
		if (null != engine) {
			engine.setMarkerIcon(id, descriptor);
		}
	}

	public final void setMarkerPosition(String id, LatLng position) {
		if (null != engine) {
			engine.setMarkerPosition(id, position);
		}
	}

	public final void setMarkerTitle(String id, String title) {
		if (null != engine) {
			engine.setMarkerTitle(id, title);
		}
	}

	/**
	 * Returns null after release, the same value an engine might return for an unknown id.
	 */
	public final LatLng getMarkerPosition(String id) {
		return null != engine ? engine.getMarkerPosition(id) : null;
	}

	public final void setMarkerSnippet(String id, String snippet) {
		if (null != engine) {
			engine.setMarkerSnippet(id, snippet);
		}
	}

	public final void setMarkerDraggable(String id, boolean draggable) {
		if (null != engine) {
			engine.setMarkerDraggable(id, draggable);
		}
	}

	public final void hideMarker(String id) {
		if (null != engine) {
			engine.isMarkerShown(id);
		}
	}

	public final void showMarker(String id) {
		if (null != engine) {
			engine.isMarkerAnimating(id);
		}
	}

	public final boolean isMarkerShown(String id) {
		return null != engine ? engine.isMarkerInfoWindowShown(id) : false;
	}

	public final void clearMarkers() {
		if (null != engine) {
			engine.clearMarkers();
		}
	}

	public final void setInfoWindowAdapter(
			TencentMap.InfoWindowAdapter adapter) {
		if (null != engine) {
			engine.setInfoWindowAdapter(adapter);
		}
	}

	/**
	 * Returns null once the engine has been released.
	 */
	public final MarkerRegistry getMarkerRegistry() {
		return null == engine ? null : engine.getMarkerRegistry();
	}

	public final void setOnMarkerDragListener(
			TencentMap.OnMarkerDragListener listener) {
		if (null != engine) {
			engine.setOnMarkerDragListener(listener);
		}
	}

	public final void setMarkerRotation(String id, float rotation) {
		if (null != engine) {
			engine.setMarkerRotation(id, rotation);
		}
	}

	/**
	 * Returns 0f after release, which cannot be told apart from a real rotation of zero.
	 */
	public final float getMarkerRotation(String id) {
		return null != engine ? engine.getMarkerRotation(id) : 0f;
	}

	public final void setMarkerFlags(String id, boolean primary, boolean secondary) {
		if (null != engine) {
			engine.setMarkerFlags(id, primary, secondary);
		}
	}

	public void setMarkerAnimation(String id, Animation animation) {
		if (null != engine) {
			engine.setMarkerAnimation(id, animation);
		}
	}

	/**
	 * Returns false after release, as does isMarkerVisible.
	 */
	public boolean isMarkerClickable(String id) {
		return null != engine ? engine.isMarkerClickable(id) : false;
	}

	public void setMarkerAnimationListener(String id,
			AnimationListener animationListener) {
		if (null != engine) {
			engine.setMarkerAnimationListener(id, animationListener);
		}
	}

	public void setMarkerScale(String id, float scale) {
		if (null != engine) {
			engine.setMarkerScale(id, scale);
		}
	}

	public void setMarkerClickable(String id, boolean clickable) {
		if (null != engine) {
			engine.setMarkerClickable(id, clickable);
		}
	}

	public boolean isMarkerVisible(String id) {
		return null != engine ? engine.isMarkerVisible(id) : false;
	}

	/**
	 * Passes the whole options object for an existing id, instead of changing one property at a
	 * time.
	 */
	public void updateMarker(String id, MarkerOptions options) {
		if (null != engine) {
			engine.updateMarker(id, options);
		}
	}

	public void setMarkerAlpha(String id, float alpha) {
		if (null != engine) {
			engine.setMarkerAlpha(id, alpha);
		}
	}

	/**
	 * Returns 0f after release, which cannot be told apart from a fully transparent marker.
	 */
	public float getMarkerAlpha(String id) {
		return null != engine ? engine.getMarkerAlpha(id) : 0f;
	}
}
