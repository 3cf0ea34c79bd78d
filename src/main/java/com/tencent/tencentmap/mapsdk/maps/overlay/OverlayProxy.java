/*
 * Serves as the public front for an OverlayDelegate, forwarding each call while a delegate is set
 * and dropping it after clear. addCircle passes the proxy itself to the delegate, so the created
 * Circle is built with a reference back to this proxy.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public final class OverlayProxy{
	
	private OverlayDelegate delegate = null;
	
	public OverlayProxy(OverlayDelegate delegate){
		this.delegate = delegate;
	}
	
	/**
	 * After clear, addCircle returns null and every other method does nothing; the delegate itself
	 * is not destroyed.
	 */
	public void clear(){
		if(this.delegate != null){
			delegate = null;
		}
	}
	
	public Circle addCircle(CircleOptions options){
		// Null when cleared, or whenever the delegate's createCircle returns null.
		return this.delegate == null ? null : this.delegate.createCircle(options, this);
	}
	
	public void remove(String id){
		if(this.delegate != null){
			this.delegate.remove(id);
		}
	}

	public void setPosition(String id, LatLng latlng){
		if(this.delegate != null){
			this.delegate.setPosition(id, latlng);
		}
	}
	
	public void setFillColor(String id, int color){
		if(this.delegate != null){
			this.delegate.setFillColor(id, color);
		}
	}
	
	public void setRadius(String id, double radius){
		if(this.delegate != null){
			this.delegate.setRadius(id, radius);
		}
	}
	
	public void setStrokeColor(String id, int color){
		if(this.delegate != null){
			this.delegate.setStrokeColor(id, color);
		}
	}
	
	public void setStrokeWidth(String id, float width){
		if(this.delegate != null){
			this.delegate.setStrokeWidth(id, width);
		}
	}
	
	public void setVisible(String id, boolean visible){
		if(this.delegate != null){
			this.delegate.setVisible(id, visible);
		}
	}
	
	public void setZIndex(String id, float zIndex){
		if(this.delegate != null){
			this.delegate.setZIndex(id, zIndex);
		}
	}
	
	/**
	 * Forwards destroy but keeps the delegate, so later calls still reach it.
	 */
	public void destroy(){
		if(this.delegate != null){
			this.delegate.destroy();
		}
	}
	
}
