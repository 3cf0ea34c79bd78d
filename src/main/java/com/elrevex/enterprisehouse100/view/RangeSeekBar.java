/*
 * Draws a horizontal track with two round thumbs and turns touch positions into values between MIN
 * and MAX. The view's height sets the thumb radius. The track runs from one radius in from the
 * left edge to one radius in from the right, and xOf and valueAt map between values and pixels on
 * that inset track. low and high are the shared state: setValue and touch both write them, onDraw
 * reads them, and only touch calls the listener.
 */
package com.elrevex.enterprisehouse100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrevex.enterprisehouse100.R;

/**
 * A bar with two thumbs choosing a range of values. The range is 0 to 1440, a day in minutes,
 * the range its caller works in. The thumbs stay inside the range and never cross. Dragging a
 * thumb reports the range and the moved thumb's position as a fraction of the bar (0 to 1);
 * setValue moves the thumbs without reporting.
 */
public class RangeSeekBar extends View {

    public static final float MIN = 0;
    public static final float MAX = 1440;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float low = MIN;
    private float high = MAX;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture, so a drag keeps moving the same thumb;
     * that thumb stops at the other one instead of swapping.
     */
    private boolean draggingLow;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(float min, float max) {
        // Out-of-range values are clamped and a reversed pair is swapped: setValue(2000, 600)
        // gives low 600, high 1440.
        float a = clamp(min), b = clamp(max);
        low = Math.min(a, b);
        high = Math.max(a, b);
        invalidate();
    }

    private static float clamp(float value) {
        return Math.max(MIN, Math.min(MAX, value));
    }

    private float radius() {
        return getHeight() / 2f;
    }

    private float xOf(float value) {
        // Example: width 300, height 20, radius 10, track 280; value 720 maps to 10 + 0.5 * 280 =
        // 150.
        return radius() + (value - MIN) / (MAX - MIN) * (getWidth() - 2 * radius());
    }

    private float valueAt(float x) {
        float track = getWidth() - 2 * radius();
        // A view no wider than two radii has no track, so every touch reads as MIN.
        return clamp(track <= 0 ? MIN : MIN + (x - radius()) / track * (MAX - MIN));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When the thumbs overlap, distance cannot decide, so a touch left of them takes
                // low and anything else takes high; otherwise the nearer thumb wins, with ties
                // going to high.
                draggingLow = low == high ? x < xOf(low) : Math.abs(x - xOf(low)) < Math.abs(x - xOf(high));
                // Stops a scrolling parent from taking the horizontal drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float value = valueAt(x);
                if (draggingLow) {
                    low = Math.min(value, high);
                } else {
                    high = Math.max(value, low);
                }
                invalidate();
                if (listener != null) {
                    // The fraction is the moved thumb's value over the full range, e.g. high at
                    // 1080 gives (1080 - 0) / 1440 = 0.75.
                    listener.onRangeChanged(this, low, high, ((draggingLow ? low : high) - MIN) / (MAX - MIN));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), y = getHeight() / 2f;
        paint.setStrokeWidth(r / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(r, y, getWidth() - r, y, paint);
        paint.setColor(getResources().getColor(R.color.text_main_blue));
        canvas.drawLine(xOf(low), y, xOf(high), y, paint);
        canvas.drawCircle(xOf(low), y, r, paint);
        canvas.drawCircle(xOf(high), y, r, paint);
    }

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, float percent);
    }
}
