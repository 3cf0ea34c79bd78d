/*
 * A ViewPager whose height follows the current page's view. Pages register their views by
 * position, and the pager is told about page changes through resetHeight. Both calls request a
 * layout, and onMeasure then measures the registered view at its natural height and fixes the
 * pager to that height.
 */
package com.elrevex.enterprisehouse100.hotel.wight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager inside a scroll view: it takes the height of the page shown, so each page registers
 * its view with setObjectForPosition and a page change calls resetHeight.
 */
public class ViewPagerForScrollview extends ViewPager {
    /**
     * Holds each registered page view until it is replaced for the same position; nothing here
     * removes entries.
     */
    private final HashMap<Integer, View> pageViews = new HashMap<>();
    /**
     * Starts at 0, so the first page's height applies before any resetHeight call.
     */
    private int currentPosition;

    public ViewPagerForScrollview(Context context) {
        super(context);
    }

    public ViewPagerForScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(View view, int position) {
        pageViews.put(position, view);
        // A view registered for a page that is not shown does not trigger a layout, since it
        // cannot change the height yet.
        if (position == currentPosition) {
            requestLayout();
        }
    }

    public void resetHeight(int position) {
        currentPosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = pageViews.get(currentPosition);
        if (page != null) {
            // An UNSPECIFIED height lets the page report its full content height. For example, a
            // page reporting 1200 px fixes the pager at exactly 1200 px.
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        // With no view registered for the current position, the parent's original height spec is
        // used unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
