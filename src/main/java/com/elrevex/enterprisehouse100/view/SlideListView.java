/*
 * Lets a list row slide sideways, within limits taken from its padding, and then snaps it open or
 * shut. A move past 4dp is claimed in onInterceptTouchEvent. onTouchEvent then picks the row under
 * the down point, drags its content with scrollTo and, on release, hands off to settleScroll. The
 * shared Scroller and slidingView carry the snap animation, which computeScroll steps frame by
 * frame. isSettling marks a row left open, so the next touch closes it first.
 */
package com.elrevex.enterprisehouse100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView item左右滑动动画
 */
public class SlideListView extends ListView {

    /**
     * Bit flags: MODE_BOTH is 1 | 2 = 3, but the direction checks below compare against MODE_BOTH
     * and each single side explicitly.
     */
    public static int MODE_NONE = 0;
    public static int MODE_LEFT = 1;
    public static int MODE_RIGHT = 2;
    public static int MODE_BOTH = MODE_LEFT | MODE_RIGHT;

    /**
     * Under MODE_NONE, touches fall straight through to ListView.
     */
    private int mode = MODE_NONE;
    private int touchSlop;
    private int downX;
    private int downY;
    /**
     * Adapter position under the last down event, or INVALID_POSITION when that down hit no row.
     */
    private int downPosition;
    /**
     * Both limits are set from the row's padding on each down and read by settleScroll and the
     * open methods; a side the mode does not enable keeps its earlier value.
     */
    private int leftScrollLimit = 0;
    private int rightScrollLimit = 0;
    /**
     * True from the move that commits to a horizontal drag until the up that ends it; while set,
     * moves drag the row instead of scrolling the list.
     */
    private boolean isSliding = false;
    /**
     * True once a row has been animated open, and false again as soon as a close starts.
     */
    private boolean isSettling = false;
    private Scroller scroller;
    /**
     * The Scroller's positions are applied to this row; it stays null until the first down on a
     * row.
     */
    private View slidingView;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        // Pixels a finger may wander before a move counts as a drag; used to tell a horizontal
        // slide from a vertical scroll.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /** One of MODE_NONE, MODE_LEFT, MODE_RIGHT or MODE_BOTH: the sides a row may slide open to. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                downPosition = pointToPosition(downX, downY);
                // When a row is open and the new touch lands on a different row, the open one is
                // closed first.
                if (downPosition != INVALID_POSITION && isSettling) {
                    ViewGroup childView = (ViewGroup) getChildAt(downPosition - getFirstVisiblePosition());//得到你点击的view
                    if (!slidingView.equals(childView)) {
                        reset();//如果当前按下的View不是上次滑出来的View，那么先合并上一次滑出来的View
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int xMove = (int) event.getX();
                int yMove = (int) event.getY();
                // Claiming the gesture here routes the rest of it to onTouchEvent; at density 2
                // the threshold is 8px.
                if (Math.abs(xMove - downX) > dpToPx(4) || Math.abs(yMove - downY) > dpToPx(4)) {//移动超过4dp则拦截
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int moveX = (int) ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if(mode == MODE_NONE){//如果动画模式为不存在

                    return super.onTouchEvent(ev);
                }
                // A down while a row is open only closes it; returning false on a down tells the
                // framework this view wants no more of that gesture.
                if (isSettling) {//已经滑出来了
                    closeSlide();
                    return false;//强制收回
                }
                // New touches are ignored while an open or close animation is still running.
                if (!scroller.isFinished()) {
                    return false;
                }
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                downPosition = pointToPosition(downX, downY);
                if (downPosition == INVALID_POSITION) {
                    return super.onTouchEvent(ev);
                }
                slidingView = getChildAt(downPosition - getFirstVisiblePosition());
                // Limits are the negated padding, so a row with 120px right padding gets
                // rightScrollLimit -120.
                if (mode == MODE_BOTH) {
                    leftScrollLimit = -slidingView.getPaddingLeft();
                    rightScrollLimit = -slidingView.getPaddingRight();
                } else if (mode == MODE_LEFT) {
                    leftScrollLimit = -slidingView.getPaddingLeft();
                } else if (mode == MODE_RIGHT) {
                    rightScrollLimit = -slidingView.getPaddingRight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isSliding && downPosition != INVALID_POSITION) {
                    // Commits only when the finger has moved more than touchSlop sideways while
                    // staying within touchSlop vertically.
                    if (Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                        // step is positive when the finger moved left; a slide starts only if the
                        // mode allows that side.
                        int step = downX - moveX;
                        if (step > 0 && (mode == MODE_BOTH || mode == MODE_RIGHT)) {
                            isSliding = true;
                        } else if (step < 0 && (mode == MODE_BOTH || mode == MODE_LEFT)) {
                            isSliding = true;
                        } else {
                            isSliding = false;
                        }
                        // 取消事件传递
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        // The cancel goes back through this method to ListView's own handler, so a
                        // pending press or click on the row is dropped.
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        onTouchEvent(cancelEvent);
                    }
                }
                if (isSliding) {
                    requestDisallowInterceptTouchEvent(true);
                    // The row's scrollX tracks the finger directly: a finger 30px left of the down
                    // point gives scrollTo(30, 0), and a direction the mode does not allow pins it
                    // at 0.
                    int step = downX - moveX;
                    if (step < 0 && (mode == MODE_BOTH || mode == MODE_LEFT)) {
                        slidingView.scrollTo(step, 0);
                    } else if (step > 0 && (mode == MODE_BOTH || mode == MODE_RIGHT)) {
                        slidingView.scrollTo(step, 0);
                    } else {
                        slidingView.scrollTo(0, 0);
                    }
                    // Returning here skips ListView's handler, so the list itself does not scroll
                    // during a drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isSliding) {
                    isSliding = false;
                    settleScroll();
                }
                break;
        }
        // The parent's touch handling runs once; its result is logged and returned.
        boolean handled = super.onTouchEvent(ev);
        Log.i("111","super.onTouchEvent() = "+handled);
        return handled;
    }

    public float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Picks the snap target from the sign of scrollX and the mode: past half the matching limit it
     * opens that side; otherwise, and for any scroll the mode disallows, it closes.
     */
    private void settleScroll() {
        if (mode == MODE_NONE) {
            return;
        }
        if (slidingView.getScrollX() > 0 && (mode == MODE_BOTH || mode == MODE_RIGHT)) {
            if (slidingView.getScrollX() >= rightScrollLimit / 2) {
                openRight();
            } else {
                closeSlide();
            }
        } else if (slidingView.getScrollX() < 0 && (mode == MODE_BOTH || mode == MODE_LEFT)) {
            if (slidingView.getScrollX() <= -leftScrollLimit / 2) {
                openLeft();
            } else {
                closeSlide();
            }
        } else closeSlide();
    }

    private void openLeft() {
        isSettling = true;
        // Animates from the current scrollX to -leftScrollLimit, with the duration in milliseconds
        // equal to the distance in pixels, so 80px takes 80ms.
        int step = leftScrollLimit + slidingView.getScrollX();
        scroller.startScroll(slidingView.getScrollX(), 0, -step, 0, Math.abs(step));
        postInvalidate();
    }

    private void openRight() {
        isSettling = true;
        // Animates from the current scrollX to rightScrollLimit, again at one millisecond per
        // pixel.
        int step = rightScrollLimit - slidingView.getScrollX();
        scroller.startScroll(slidingView.getScrollX(), 0, step, 0, Math.abs(step));
        postInvalidate();
    }

    private void closeSlide() {
        isSettling = false;
        // Animates scrollX back to 0; the row counts as closed before the animation starts.
        scroller.startScroll(slidingView.getScrollX(), 0, -slidingView.getScrollX(), 0, Math.abs(slidingView.getScrollX()));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Called during drawing: each frame applies the Scroller's current position to the row and
        // requests another frame until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            slidingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void reset() {
        // Does nothing before any row has been touched; otherwise animates the last slid row
        // closed.
        if (scroller == null || slidingView == null) {
            return;
        }
        closeSlide();
    }
}
