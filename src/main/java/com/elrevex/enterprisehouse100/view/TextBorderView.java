/*
 * Replaces the view's background with one rounded GradientDrawable whose fill and stroke come from
 * two fields. The constructor reads the starting colours from the inflated text colour and a plain
 * colour background. Every change goes through applyShape, which repaints that same drawable and
 * sets it again.
 */
package com.elrevex.enterprisehouse100.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button with a thin rounded border. The border starts in the text's colour and the
 * inside in the background colour the layout gives; setBackgroundColor refills the inside and
 * keeps the border.
 */
public class TextBorderView extends TextView {

    private GradientDrawable shape;
    private int fillColor = Color.TRANSPARENT;
    private int borderColor;

    public TextBorderView(Context context) {
        this(context, null);
    }

    public TextBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderColor = getCurrentTextColor();
        // Only a plain colour background can be read; any other kind leaves the fill transparent.
        if (getBackground() instanceof ColorDrawable) {
            fillColor = ((ColorDrawable) getBackground()).getColor();
        }
        float density = getResources().getDisplayMetrics().density;
        shape = new GradientDrawable();
        shape.setCornerRadius(4 * density);
        applyShape();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        applyShape();
    }

    @Override
    public void setBackgroundColor(int color) {
        fillColor = color;
        applyShape();
    }

    private void applyShape() {
        shape.setColor(fillColor);
        // The stroke is one density unit in whole pixels, at least 1: density 1.5 gives 1 px,
        // density 3 gives 3 px.
        shape.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), borderColor);
        setBackground(shape);
    }
}
