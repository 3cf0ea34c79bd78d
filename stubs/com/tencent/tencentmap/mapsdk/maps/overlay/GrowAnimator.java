// Stand-in for the Tencent map engine's grow animator: runs the drawn share of a line from 0 to 1.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.view.animation.Interpolator;

public class GrowAnimator extends Animator {
    @Override
    protected void applyInterpolation(float fraction, Interpolator interpolator) {
        if (updateListener != null) {
            updateListener.onZoomChanged(interpolator.getInterpolation(fraction));
        }
    }
}
