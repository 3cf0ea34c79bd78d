/*
 * Adds no behaviour of its own: both constructors pass straight to CircleImageView, so drawing and
 * attributes come from that class.
 */
package com.elrevex.enterprisehouse100.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round picture ({@link CircleImageView}) under the name the profile screen uses for the
 * user's avatar.
 */
public class RoundedImageView extends CircleImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
