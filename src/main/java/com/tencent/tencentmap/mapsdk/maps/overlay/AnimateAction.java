/*
 * Runs one map camera animation frame by frame. The setters choose which channels take part
 * (translation, zoom, pivot, rotation and tilt) and store offset and center values as they are.
 * Each onPerform call computes those channels for the elapsed share of the duration. The first
 * onPerform reads the start state from the AnimationHost, so setHost and the setters must be
 * called before it. Translation and scale come out as per-frame increments against the previous
 * frame, while pivot, rotation and tilt are absolute values. Reaching the duration, or calling
 * cancel, posts the callback through the host.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public class AnimateAction extends BaseAction {
	
	/**
	 * Length in milliseconds, measured against SystemClock.uptimeMillis differences.
	 */
	protected long duration = 500;
	private boolean started = false;
	protected long startTime = 0;
	private Interpolator interpolator = new LinearInterpolator();
	private TencentMap.CancelableCallback callback = null;
	/**
	 * Both runnables are built once and handed to host.postRunnable, so the callback runs wherever
	 * the host runs posted work.
	 */
	private final Runnable onFinishRunnable = new Runnable() {
		@Override
		public void run() {
			if (callback != null){
				callback.onFinish();
			}
		}
	};
	private final Runnable onCancelRunnable = new Runnable() {
		@Override
		public void run() {
			if (callback != null){
				callback.onCancel();
			}
		}
	};
	
	private boolean useAltPivot = false;
	private boolean finished = false;
	private boolean useTranslate = false;
	/**
	 * targetX/Y is the total shift; lastTranslated holds the shift already applied and translated
	 * the shift for the current frame only.
	 */
	private int targetX = 0, targetY = 0, translatedX = 0, translatedY = 0, lastTranslatedX=0,lastTranslatedY=0;
	private boolean useScaleLevel = false, useScaleFactor = false, useRawScale = false, atTarget = false;
	private float scaleLevel = 0, scaleFactor = 0;
	/**
	 * baseScale is the absolute target scale, rateScale the overall target-to-start ratio,
	 * lastScale the cumulative ratio so far and curScale this frame's ratio.
	 */
	private double baseScale = 0,curScale = 0, rateScale = 0, lastScale=1;
	private boolean useOffset = false;
	private int offsetX = 0, offsetY = 0;
	private boolean usePivot = false;
	private boolean useCenter = false;
	private int centerLatE6 = 0, centerLonE6 = 0;
	int targetPivotX = 0, targetPivotY = 0, startPivotX = 0, startPivotY = 0, deltaPivotX = 0, deltaPivotY = 0, pivotX = 0, pivotY = 0;
	private boolean useRotate = false;
	float targetRotate = 0, startRotate = 0, deltaRotate = 0, rotate = 0;
	private boolean useTilt = false;
	float targetTilt = 0, startTilt = 0, deltaTilt = 0, tilt = 0;
	private AnimationHost host = null;
	private boolean calledFirst = false;

	public AnimateAction(int hostHashCode) {
		super(hostHashCode, null);
	}
	
	/**
	 * Returns true on the first call only, for each instance.
	 */
	public boolean markFirstCall(){
		if (calledFirst == false){
			calledFirst = true;
			return true;
		}
		return false;
	}
	
	public void setHost(AnimationHost host){
		this.host = host;
	}
	
	@Override
	protected boolean onPerform() {
		// Setup runs once, on the first frame, and captures start values from the host at that
		// moment.
		if (started == false){
			started = true;
			if (useTranslate){
				lastTranslatedX = 0;
				lastTranslatedY = 0;
			}
			if (useRawScale){
				rateScale = baseScale/host.getZoomScale();
				lastScale=1;
			}else if (useScaleLevel){
				// Without a host the top level defaults to 19, and the requested level is capped
				// at the maximum.
				int maxLevel = 19;
				if (host != null){
					maxLevel = host.getMaxZoom();
				}
				if (scaleLevel >= maxLevel){
					scaleLevel = maxLevel;
				}
				if (host != null){
					float nowScaleLevel = host.getZoomLevel();
					// Within 0.001 of the current level the zoom counts as already reached, so it
					// alone does not hold the animation open.
					if (Math.abs(scaleLevel - nowScaleLevel) < 1e-3){
						atTarget = true;
					}
				}
				// Example: maxLevel 19 and scaleLevel 17 give baseScale 1/2^2 = 0.25; a host zoom
				// scale of 0.5 makes rateScale 0.5.
				baseScale = 1/ Math.pow(2, maxLevel - scaleLevel);
				rateScale = host != null ? baseScale/host.getZoomScale() : 1;
				lastScale=1;
			} else if (useScaleFactor){
				if (Math.abs(scaleFactor) < 1e-3){
					atTarget = true;
				}
				// The factor counts powers of two: -1 gives rateScale 0.5 and 1 gives 2.
				if (scaleFactor < 0){
					scaleFactor = Math.abs(scaleFactor);
					rateScale = (float) (1/ Math.pow(2, scaleFactor));
				}else{
					rateScale = (float) (1/ Math.pow(0.5, scaleFactor));
				}
				lastScale=1;
			}
			if (usePivot && host != null){
				GeoPoint start = null;
				if (useAltPivot){
					start = host.getTargetPoint();
				}
				else {
					start = host.getCurrentPoint();
				}
				if (start != null){
					startPivotX = start.getX();
					startPivotY = start.getY();
					deltaPivotX = targetPivotX - startPivotX;
					deltaPivotY = targetPivotY - startPivotY;
				}
			}
			if (useRotate){
				if (host != null){
					startRotate = host.getCurrentRotate();
				}
				// Takes the shorter way round: start 350 and target 10 give -340, which becomes
				// +20.
				deltaRotate = targetRotate - startRotate;
				if (deltaRotate > 180.0f){
					deltaRotate -= 360.0f;
				}else if (deltaRotate < -180.0f){
					deltaRotate += 360.0f;
				}
			}
			if (useTilt && host != null){
				startTilt = host.getCurrentTilt();
				deltaTilt = targetTilt - startTilt;
			}
			// The clock starts after setup, so the first frame has almost no progress.
			startTime = currentTime();
		}
		float steps = 1;
		// finished is reset to true each frame and cleared by any channel that still has distance
		// to cover. If it stays true, or cancel set it, the next call skips the clock and uses
		// steps = 1.
		if (finished == false){
			long nowtime = currentTime();
			// Example: duration 500 with 250 ms elapsed gives 0.5.
			steps = (float)(nowtime-startTime)/duration;
			if (steps > 1){
				steps = 1;
			}
		}
		float factor = interpolator.getInterpolation(steps);
		finished = true;
		if (useTranslate){
			// The cumulative shift is truncated and the frame delta is its difference, so the
			// deltas add up to exactly the final value. For targetX 100, factors 0.33 and then 0.5
			// give 33 and then 50, a delta of 17.
			int curstepX = (int)(targetX * factor);
			int curstepY = (int)(targetY * factor);
			translatedX = curstepX - lastTranslatedX;
			translatedY = curstepY - lastTranslatedY;
			lastTranslatedX = curstepX;
			lastTranslatedY = curstepY;
			if (Math.abs(targetX) > 0 || Math.abs(targetY) > 0){
				finished = false;
			}
		}
		if (useScaleLevel || useScaleFactor || useRawScale){
			// Example: rateScale 2 at factor 0.5 gives cumulative 1.5; after a previous 1.25 this
			// frame's ratio is 1.2.
			double curScale = 1 + (rateScale-1)*factor;
			Log.e("AnimationAction", "AnimationAction.onPerform 231: curScale="+curScale+",rateScale="+rateScale);
			this.curScale = curScale/lastScale;
			lastScale=curScale;
			if (atTarget == false){
				finished = false;
			}
		}
		if (usePivot){
			pivotX = startPivotX + (int)(deltaPivotX * factor);
			pivotY = startPivotY + (int)(deltaPivotY * factor);
			// A spread of one unit or less doesn't keep the animation running.
			if (Math.abs(deltaPivotX) > 1 || Math.abs(deltaPivotY) > 1){
				finished = false;
			}
		}
		if (useRotate){
			rotate = startRotate + deltaRotate* factor;
			if (Math.abs(deltaRotate) > 1){
				finished = false;
			}
		}
		if (useTilt){
			tilt = startTilt + deltaTilt* factor;
			if (Math.abs(deltaTilt) > 1){
				finished = false;
			}
		}
		// Removal depends only on elapsed time, not on finished.
		boolean canBeRemoved = steps >= 1;
		if (canBeRemoved && callback != null && host != null){
			host.postRunnable(onFinishRunnable);
		}
		Log.e("AnimateAction", "AnimateAction onPerform 268 : canBeRemoved="+canBeRemoved);
		return canBeRemoved;
	}
	
	protected long currentTime(){
		return SystemClock.uptimeMillis();
	}
	
	/**
	 * byX/byY is the total pixel shift spread over the duration.
	 */
	public void setTranslation(int byX, int byY) {
		if (byX == 0 && byY == 0){
			useTranslate = false;
		}
		targetX = byX;
		targetY = byY;
		useTranslate = true;
	}
	
	public boolean hasTranslation(){
		return useTranslate;
	}
	
	public int getTranslatedX(){
		return translatedX;
	}
	
	public int getTranslatedY(){
		return translatedY;
	}
	
	/**
	 * Levels of zero or below are ignored.
	 */
	public void setScaleLevel(float level){
		if (level <= 0){
			return;
		}
		scaleLevel = level;
		useScaleLevel = true;
	}
	
	public void setScaleFactor(float scaleFactor){
		if (scaleFactor == 0) {
			return;
		}
		this.scaleFactor = scaleFactor;
		useScaleFactor = true;
	}
	
	public boolean hasScale(){
		return useScaleFactor || useScaleLevel || useRawScale;
	}
	
	public float getScale(){
		// A per-frame ratio to multiply into the current scale, not an absolute scale.
		return (float)curScale;
	}
	
	/**
	 * Stored as given; onPerform does not animate it.
	 */
	public void setOffset(int offX, int offY){
		offsetX = offX;
		offsetY = offY;
		useOffset = true;
	}
	
	public boolean hasOffset(){
		return useOffset;
	}
	
	public int getOffsetX(){
		return offsetX;
	}
	
	public int getOffsetY(){
		return offsetY;
	}
	
	public void setPivot(int x, int y){		
		targetPivotX = x;
		targetPivotY = y;
		usePivot = true;
	}
	
	public boolean hasPivot(){
		return usePivot;
	}
	
	public void setCenterTarget(int latE6, int lonE6){
		centerLatE6 = latE6;
		centerLonE6 = lonE6;
		useCenter = true;
	}
	
	public boolean hasCenter(){
		return useCenter;
	}
	
	public int getCenterLatE6(){
		return centerLatE6;
	}
	
	public int getCenterLonE6(){
		return centerLonE6;
	}
	
	public int getPivotX(){
		return pivotX;
	}
	
	public int getPivotY(){
		return pivotY;
	}
	
	public void setRotateTarget(float angleDegree){
		// Java's % keeps the dividend's sign, hence the +360 and the second modulo: -90 becomes
		// 270.
		targetRotate = normalizeAngle(angleDegree);
		useRotate = true;
	}
	
	public float getRotate(){
		return rotate;
	}
	
	public boolean hasRotate(){
		return useRotate;
	}
	
	public void setTiltTarget(float tilt){
		targetTilt = clampTilt(tilt);
		useTilt = true;
	}
	
	public boolean hasTilt(){
		return useTilt;
	}
	
	public float getTilt(){
		return tilt;
	}
	
	private float normalizeAngle(float d) {
		return ((d % 360) + 360) % 360;
	}
	
	private float clampTilt(float tilt) {
		// Wraps the value first and then caps it, so -10 becomes 350 and then 45.
		tilt = ((tilt % 360) + 360) % 360;
		if (tilt > 45) {
			tilt = 45;
		}
		return tilt;
	}
	
	public void setCallback(TencentMap.CancelableCallback callback){
		this.callback = callback;
	}
	
	public interface AnimationHost {
		float getZoomScale();
		GeoPoint getTargetPoint();
		GeoPoint getCurrentPoint();
		float getCurrentRotate();
		float getCurrentTilt();
		float getZoomLevel();
		int getMaxZoom();
		void postRunnable(Runnable r);
	}
	
	@Override
	public void cancel(){
		// Marking finished makes a later onPerform jump straight to the end values.
		super.cancel();
		finished = true;
		if (callback != null && host != null){
			host.postRunnable(onCancelRunnable);
		}
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Chooses whether the pivot starts from host.getTargetPoint or from host.getCurrentPoint.
	 */
	public void setUseAltPivot(boolean altPivot) {
		useAltPivot = altPivot;
	}
	
	public boolean usesAltPivot(){
		return useAltPivot;
	}
	
}
