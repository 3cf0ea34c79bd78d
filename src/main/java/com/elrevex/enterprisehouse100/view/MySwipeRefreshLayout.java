/*
 * Two triggers share one state: the SwipeRefreshLayout pull starts refreshes, and an upward swipe
 * watched in dispatchTouchEvent starts loads. The screen drives the flags through setLoadState or
 * its aliases after each page. loading blocks further loads and toggles a ProgressBar footer, and
 * the inner list is found lazily among the direct children.
 */
package com.elrevex.enterprisehouse100.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh with load-more for the list inside it: pulling the list up at its last row asks
 * the OnLoadListener for the next page, while the screen's last page said there is more data and
 * no load is running. The screen reports each page with setLoadState.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private AbsListView listView;
    private View footer;
    private boolean loading;
    /**
     * Stays false until setLoadState reports a page with more data, so no load runs before the
     * first page.
     */
    private boolean canLoadMore;
    private boolean loadVisible = true;
    private float downY;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // Kept here as well because autoRefresh calls it directly: setRefreshing(true) from code
        // shows the spinner but does not notify the listener.
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /** Shows the refresh indicator and starts a refresh. */
    public void autoRefresh() {
        prepare();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /** Shows the refresh indicator for a refresh the screen starts itself. */
    public void prepare() {
        setRefreshing(true);
    }

    /**
     * Ends a refresh or load: the refresh indicator and the loading state as given; more pages
     * can be loaded when the last page was full (hasMore) and the list has data.
     */
    public void setLoadState(boolean refreshing, boolean loading, boolean hasMore, boolean hasData) {
        setRefreshing(refreshing);
        setLoading(loading);
        canLoadMore = hasMore && hasData;
    }

    /** While loading, no other load starts (screens also set it to keep loads off). */
    public void setLoading(boolean loading) {
        this.loading = loading;
        // The screen must clear loading after each load, through setLoadState or here; otherwise
        // every later load stays blocked.
        showFooter(loading && loadVisible);
    }

    /** Whether the footer shows while a load runs. */
    public void setLoadVisib(boolean visible) {
        loadVisible = visible;
        showFooter(loading && loadVisible);
    }

    // ---- the other names callers use ----
    public void startRefresh() { autoRefresh(); }
    public void init() { prepare(); }
    public void setup() { prepare(); }
    public void finishLoad(boolean refreshing, boolean loading, boolean hasMore, boolean hasData) { setLoadState(refreshing, loading, hasMore, hasData); }
    public void updateState(boolean refreshing, boolean loading, boolean hasMore, boolean hasData) { setLoadState(refreshing, loading, hasMore, hasData); }
    public void setLoadResult(boolean refreshing, boolean loading, boolean hasMore, boolean hasData) { setLoadState(refreshing, loading, hasMore, hasData); }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stored for comparison with the release: a release more than the touch slop above the
            // press counts as a swipe up.
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && downY - event.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && atLastRow() && canLoadMore && !loading && !isRefreshing() && loadListener != null) {
            // Set before the listener is called, so further swipes during the request start
            // nothing.
            setLoading(true);
            loadListener.onLoadMore();
        }
        // Always passed on, so the list still scrolls and pull-to-refresh still works.
        return super.dispatchTouchEvent(event);
    }

    private boolean atLastRow() {
        AbsListView list = findList();
        // An empty list also matches (-1 == -1), which is why canLoadMore also needs hasData. For
        // example, with 20 rows and row 19 the last one visible, the list is at its last row.
        return list != null && list.getLastVisiblePosition() == list.getCount() - 1;
    }

    private AbsListView findList() {
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof AbsListView) {
                    // Only direct children are searched, and when there are several the last one
                    // wins. The result is cached for later calls.
                    listView = (AbsListView) getChildAt(i);
                }
            }
        }
        return listView;
    }

    private void showFooter(boolean show) {
        // Only ListView supports footer views, so other list types load without a footer.
        if (!(findList() instanceof ListView)) {
            return;
        }
        ListView list = (ListView) listView;
        if (show && footer == null) {
            footer = new ProgressBar(getContext());
            // Added as not selectable. The footer field makes sure at most one is added and that
            // the same view is removed.
            list.addFooterView(footer, null, false);
        } else if (!show && footer != null) {
            list.removeFooterView(footer);
            footer = null;
        }
    }

    public interface OnLoadListener {
        void onLoadMore();
    }
}
