/*
 * Lays out the content child at full width with the menu children to its right, and reveals the
 * menu by scrolling the whole row left by up to menuWidth. The intercept step decides when a
 * horizontal drag belongs to the row. onTouchEvent follows the finger and, on release, snaps fully
 * open or shut. The static openMenu, shared by every instance, records the single open row so a
 * touch on another row closes it.
 */
package com.elrevex.enterprisehouse100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose other children are a menu hidden at its
 * right; swiping left reveals the menu. One row is open at a time: touching another row closes
 * it. Swiping can be switched off per row.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Shared by every row; set when a row snaps open and cleared when that row closes.
     */
    private static SwipeMenuLayout openMenu;

    private boolean swipeEnable = true;
    private int menuWidth;
    private float downX, downY, lastX;

    public SwipeMenuLayout(Context context) {
        super(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void closeAllMenus() {
        if (openMenu != null) {
            openMenu.closeMenu();
        }
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void closeMenu() {
        // Clears openMenu only if it points here, so closing a row that is not the recorded one
        // leaves another open row's record intact.
        scrollTo(0, 0);
        if (openMenu == this) {
            openMenu = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // Reset before summing, since measure can run many times.
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                // Menu children take their natural width; their sum is how far the row can scroll.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
                menuWidth += child.getMeasuredWidth();
            }
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit side by side from x 0, so menu items start at the content's width and
            // stay beyond the visible edge until scrolled in.
            child.layout(x, 0, x + child.getMeasuredWidth(), b - t);
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                if (openMenu != null && openMenu != this) {
                    // Only the recorded row is closed; this row's own menu is left for the touch
                    // to drag further or close.
                    closeAllMenus();
                }
                // The down event still goes to the children so taps on the content and on menu
                // buttons work.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                // The row claims the gesture only for a drag longer than the slop and more
                // horizontal than vertical, leaving vertical scrolls to the list.
                if (swipeEnable && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(event.getY() - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swipeEnable) {
                    // A finger moving left raises scrollX, clamped to 0..menuWidth: with menuWidth
                    // 200, scrollX 150 and an 80 px move left, scrollX becomes 200, not 230.
                    scrollTo((int) Math.max(0, Math.min(menuWidth, getScrollX() + lastX - event.getX())), 0);
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Half the menu width is the snap point, and a cancel counts as a release: with
                // menuWidth 200, a release at scrollX 101 opens fully and at 100 closes.
                if (getScrollX() > menuWidth / 2) {
                    scrollTo(menuWidth, 0);
                    openMenu = this;
                } else {
                    closeMenu();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
