// Stand-in for the Tencent map engine's fade animator: runs an alpha from one value to another.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.view.animation.Interpolator;

public class FadeAnimator extends Animator {
    private final float from;
    private final float to;

    public FadeAnimator(float from, float to) {
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyInterpolation(float fraction, Interpolator interpolator) {
        if (updateListener != null) {
            updateListener.onAlpha(from + (to - from) * interpolator.getInterpolation(fraction));
        }
    }
}
