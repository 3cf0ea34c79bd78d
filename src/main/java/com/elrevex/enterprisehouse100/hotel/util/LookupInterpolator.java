/*
 * Builds an animation curve from evenly spaced samples by blending linearly between the two
 * samples around the input. Subclasses supply the table, which needs at least two entries.
 */
package com.elrevex.enterprisehouse100.hotel.util;

import android.view.animation.Interpolator;

abstract class LookupInterpolator implements Interpolator {

    private final float[] values;
    private final float step;

    public LookupInterpolator(float[] values) {
        this.values = values;
        this.step = 1f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {

        if (input >= 1.0f) return 1.0f;
        if (input <= 0f) return 0f;

        // With 5 samples, input 0.6 gives position 2 and weight 0.4, so the result is values[2]
        // plus 40% of the gap to values[3].
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);

        float quantized = position * step;
        float difference = input - quantized;
        float weight = difference / step;


        return values[position] + weight * (values[position + 1] - values[position]);
    }
}
