/*
 * A RecyclerView that measures all of its rows so that a surrounding scroll view can do the
 * scrolling.
 */
package com.elrevex.enterprisehouse100.hotel.wight;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that shows all its rows, for use inside a scroll view.
 */
public class MyRecycleView extends RecyclerView {

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Replacing the height spec with a very large AT_MOST bound makes the list measure at its
        // full content height; the value is shifted right by two so it fits the size bits of a
        // MeasureSpec.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
