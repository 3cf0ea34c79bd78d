/*
 * A horizontal two-thumb slider holding a min and max value between 0 and MAX. Values map to
 * pixels along a track inset by half the view height at each end. A touch picks the nearest thumb,
 * moves it to the touch point without letting it pass the other thumb, redraws, and reports to the
 * listener. setRange moves the thumbs from code without notifying the listener.
 */
package com.elrevex.enterprisehouse100.hotel.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrevex.enterprisehouse100.R;

/**
 * A price slider from 0 to 1000 with two thumbs; 1000 stands for no upper limit.
 */
public class RangeSeekBar extends View {
    private static final float MAX = 1000f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Invariant kept by setRange and onTouchEvent: 0 ≤ minValue ≤ maxValue ≤ MAX.
     */
    private float minValue = 0f, maxValue = MAX;
    /**
     * Chosen on ACTION_DOWN and reused for the MOVE and UP events of the same gesture.
     */
    private boolean draggingMin;
    private OnRangeChangeListener listener;

    public interface OnRangeChangeListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
    }

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeChangedListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumbs to the given values, kept within 0..1000 and in order.
     */
    public void setRange(float min, float max) {
        // min is clamped first and max is then held at or above it: setRange(1200, 300) gives min
        // 1000 and max 1000.
        minValue = Math.max(0f, Math.min(min, MAX));
        maxValue = Math.max(minValue, Math.min(max, MAX));
        invalidate();
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    private float radius() {
        // Half the height serves as the thumb room at each end of the track and as the base of the
        // thumb size.
        return getHeight() / 2f;
    }

    private float toX(float value) {
        // With width 600 and height 60 the radius is 30 and the track 540 px long, so value 500
        // maps to 30 + 270 = 300.
        return radius() + value / MAX * (getWidth() - 2 * radius());
    }

    private float toValue(float x) {
        float width = getWidth() - 2 * radius();
        // The inverse of toX, clamped to 0..MAX. It returns 0 when the track has no length, as
        // before layout.
        return width <= 0 ? 0f : Math.max(0f, Math.min(MAX, (x - radius()) / width * MAX));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is 32 dp, 96 px at density 3; resolveSize still gives way to an
        // exact or smaller size from the parent.
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The line stroke is a quarter of the half height, one eighth of the view height. The gray
        // full track is drawn first so the blue selected span and the thumbs cover it.
        paint.setStrokeWidth(y / 4);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.gray));
        canvas.drawLine(toX(0), y, toX(MAX), y, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.blue));
        canvas.drawLine(toX(minValue), y, toX(maxValue), y, paint);
        // The thumbs use 80% of the inset radius, so they stay inside the view at both ends.
        canvas.drawCircle(toX(minValue), y, radius() * 0.8f, paint);
        canvas.drawCircle(toX(maxValue), y, radius() * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb wins, and equal distances pick max: with min 200, max 600 and a
                // touch at 400, max moves. When both thumbs sit on the same value, min moves only
                // for a touch to their left, so they can be pulled apart in either direction.
                draggingMin = Math.abs(value - minValue) < Math.abs(value - maxValue)
                        || (minValue == maxValue && value < minValue);
                // fall through: the nearest thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMin) {
                    // Each thumb is capped by the other, so they never cross.
                    minValue = Math.min(value, maxValue);
                } else {
                    maxValue = Math.max(value, minValue);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, minValue, maxValue, true);
                }
                // Consuming the down event makes the view receive the MOVE and UP events that
                // follow; the listener fires with isFromUser true on every one of them.
                return true;
        }
        // Other actions, such as ACTION_CANCEL, leave the values unchanged.
        return super.onTouchEvent(event);
    }
}
