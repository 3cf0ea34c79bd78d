/*
 * Keeps the chosen index and a pixel offset as the wheel's state and draws every item relative to
 * them. A drag adds finger movement to offset. Each time offset passes half a row, index moves one
 * step and a row is taken back off offset, so the text follows the finger while index tracks the
 * nearest item. On release the leftover offset is dropped, snapping the chosen item to the centre.
 * The index is compared with its value at touch down to decide whether to notify.
 */
package com.elrevex.enterprisehouse100.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: the chosen item sits between two lines in the middle, with its
 * neighbours above and below. Dragging moves the choice one item per row height; when the drag
 * ends on another item the listener hears its index. New data keeps the index while it fits,
 * else the first item is chosen.
 */
public class WheelPicker extends View {

    /**
     * The measured height fits this many rows when the parent leaves the height free.
     */
    private static final int VISIBLE_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> data = new ArrayList<>();
    private int index;
    private int lineColor = Color.LTGRAY;
    /**
     * Pixels the items are drawn away from their rest position; stays within half a row of 0
     * except at either end of the list, and is reset to 0 whenever the index is set or a drag
     * ends.
     */
    private float offset;
    private float lastY;
    /**
     * Index at touch down, so a drag that ends where it started reports nothing.
     */
    private int dragStartIndex;
    private OnScrollItemIndexListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> items) {
        // An index that no longer fits falls back to 0: index 7 becomes 0 with a 5-item list and
        // stays 7 with a 10-item list.
        setDataWithIndex(items, index < items.size() ? index : 0);
    }

    public void setDataWithIndex(List<String> items, int index) {
        data.clear();
        data.addAll(items);
        setCurrentDataIndex(index);
    }

    public void setCurrentDataIndex(int index) {
        // Clamped into the data; with an empty list size - 1 is -1, and the outer max gives 0.
        this.index = Math.max(0, Math.min(index, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getDataIndex() {
        return index;
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public void setOnScrollItemIndexListener(OnScrollItemIndexListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        // Rows scale with text size: at 16 sp and scaled density 3, text is 48 px and a row is 120
        // px.
        return paint.getTextSize() * 2.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for five rows, 600 px at the sizes above, unless the parent fixes it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragStartIndex = index;
                // Keeps a scrolling parent from taking the vertical drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // each full row dragged down chooses the item above, up the item below
                while (offset > rowHeight() / 2 && index > 0) {
                    index--;
                    // Example: with a 120 px row, offset 130 moves index up by one and leaves
                    // offset 10, so the text stays under the finger.
                    offset -= rowHeight();
                }
                // At either end the index bound stops the loop, so offset keeps growing and the
                // list can be pulled past its end until release.
                while (offset < -rowHeight() / 2 && index < data.size() - 1) {
                    index++;
                    offset += rowHeight();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                // Fires at most once per gesture and only on a net change; setting the index in
                // code never fires it.
                if (index != dragStartIndex && listener != null) {
                    listener.onScrollItemIndexChanged(this, index);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight(), centerY = getHeight() / 2f, x = getWidth() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // Items are one row apart around the centre; the chosen item sits at centreY plus
            // offset.
            float y = centerY + (i - index) * row + offset;
            // Items more than a row outside the view are skipped.
            if (y < -row || y > getHeight() + row) {
                continue;
            }
            paint.setColor(i == index ? Color.BLACK : Color.GRAY);
            // Shifting the baseline by half of descent plus ascent centres the glyphs vertically
            // on y.
            canvas.drawText(data.get(i), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setColor(lineColor);
        // The two lines frame the centre row, half a row above and below the centre.
        canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, paint);
        canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, paint);
    }

    public interface OnScrollItemIndexListener {
        void onScrollItemIndexChanged(View view, int index);
    }
}
