/*
 * Stacks its children one full container height apart. It moves between the first two by laying
 * them out again with page as the offset, not by scrolling. onInterceptTouchEvent takes the
 * gesture once a vertical pull passes the touch slop in a direction where the shown page's content
 * cannot scroll. onTouchEvent then flips page on ACTION_UP and tells the listener. downY is shared
 * by both handlers and always comes from the last ACTION_DOWN.
 */
package com.elrevex.enterprisehouse100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two pages stacked: the first child, and under it the second. Pulling up at the end of the
 * first page shows the second; pulling down at the top of the second shows the first again.
 * After each switch the listener hears the page shown (0 the first, 1 the second).
 */
public class ScrollViewContainer extends ViewGroup {

    private int page;
    private float downY;
    private ScrollCompleteListener listener;

    public ScrollViewContainer(Context context) {
        super(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCompleteListener(ScrollCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        // Width is always the spec's size; height is the tallest child, limited by the parent's
        // spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is placed whole container heights above or below by its distance from
            // page: with page 1 and height 800, child 0 lies at -800 and child 1 at 0.
            int top = (i - page) * height;
            getChildAt(i).layout(0, top, r - l, top + height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true takes the rest of the gesture from the children, which then receive a
            // cancel.
            return wantsSwitch(event.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && wantsSwitch(event.getY() - downY)) {
            // page only ever holds 0 or 1, so this toggles between them.
            page = 1 - page;
            requestLayout();
            if (listener != null) {
                listener.onScrollComplete(page);
            }
        }
        // Always true, so move and up events keep arriving after the container takes the gesture.
        return true;
    }

    /** A pull of dy (negative = up) switches pages when the shown page cannot scroll that way. */
    private boolean wantsSwitch(float dy) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (page == 0 && getChildCount() > 1 && dy < -slop) {
            // Leaving the first page needs a second child and an upward pull beyond the slop, with
            // nothing in the first page still able to scroll toward its end.
            return !canScroll(getChildAt(0), 1);
        }
        return page == 1 && dy > slop && !canScroll(getChildAt(1), -1);
    }

    /**
     * Checks the view and then, depth first, each descendant; any visible one that can still
     * scroll in direction counts, so a list nested deep in a page holds the switch back. A view
     * that is not visible skips its whole subtree.
     */
    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface ScrollCompleteListener {
        void onScrollComplete(int state);
    }
}
