/*
 * Defers a fragment's data loading until its view exists and it is visible to the user, and runs
 * loadData at most once per instance. onCreateView builds and caches the root view, and
 * onActivityCreated marks the view ready and calls initViews. setUserVisibleHint records
 * visibility and either tries lazyLoad or calls onInvisible. onResume replays a visible hint, so
 * loading still happens when the hint arrived before the view was ready.
 */
package com.elrevex.enterprisehouse100.hotel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLazyFragment extends Fragment {

    private boolean isViewCreated;//|保证只加载一次条件isViewCreated&&isUserVisible&&isFirstLoad
    private boolean isFirstLoad = true;
    protected boolean isUserVisible;
    protected Context context;
    protected View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the cached root view, so createContentView runs only once even when the view is
        // requested again.
        if (rootView == null) {
            rootView = createContentView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        initViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (this.getUserVisibleHint()) {
            isUserVisible = true;
            lazyLoad();

        } else {
            isUserVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    protected void lazyLoad() {
        // All three conditions must hold, and clearing isFirstLoad afterwards stops later
        // visibility changes from loading again.
        if (isViewCreated && isUserVisible && isFirstLoad) {
            loadData();
            isFirstLoad = false;
        }
    }
    protected abstract void initViews();
    protected abstract void onInvisible();
    protected abstract void loadData();
    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

}
