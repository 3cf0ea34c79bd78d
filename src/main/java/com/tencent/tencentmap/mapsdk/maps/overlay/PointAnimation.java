/*
 * Moves a target in a straight line from a start point to an end point as the animator advances.
 * An end point given to the constructor is fixed, and later setPoints calls cannot replace it.
 * Points are copied, so later changes to the caller's objects leave the path alone.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.view.animation.Interpolator;

public class PointAnimation extends Animator{

	private GeoPoint startPoint = null,endPoint = null;
	private boolean endFixed = false;
	public PointAnimation(GeoPoint endPoint) {
		super ();
		if (endPoint != null) {
			this.endPoint = new GeoPoint(endPoint.getX(), endPoint.getY());
			endFixed = true;
		}
	}

	@Override
	protected void applyInterpolation(float allsteps,
			Interpolator interpolator) {
		if (endPoint == null || startPoint == null) {
			return;
		}
		// Example: start (100,200), end (300,200) and factor 0.25 place the target at (150,200).
		int tox = endPoint.getX()-startPoint.getX();
		int toy = endPoint.getY()-startPoint.getY();
		float step_factor = interpolator.getInterpolation(allsteps);
		int currentx = startPoint.getX()+(int)(tox*step_factor);
		int currenty = startPoint.getY()+(int)(toy*step_factor);
		if (target != null) {
			target.setPosition(currentx, currenty);
		}

	}

	@Override
	public boolean setPoints(GeoPoint startPoint, GeoPoint endPoint) {
		// The base class decides whether points may be set at all; a false from it is returned and
		// nothing changes.
		if (!super.setPoints(null, null)) {
			return false;
		}
		if (startPoint != null) {
			this.startPoint = new GeoPoint(startPoint.getX(), startPoint.getY());
		}
		if (!endFixed && endPoint != null) {
			this.endPoint = new GeoPoint(endPoint.getX(), endPoint.getY());
		}
		return true;
	}

}
