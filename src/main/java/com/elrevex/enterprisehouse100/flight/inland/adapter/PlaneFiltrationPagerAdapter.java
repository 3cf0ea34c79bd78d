/*
 * Serves a fixed list of prebuilt BaseView pages to a ViewPager, with a tab title for each.
 * instantiateItem adds the page's view to the container and returns that same view as the page
 * key. isViewFromObject's identity test therefore matches it, and destroyItem can cast the key
 * back to a View to remove it.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elrevex.enterprisehouse100.flight.inland.pager.BaseView;

import java.util.List;

public class PlaneFiltrationPagerAdapter extends PagerAdapter {

    private Context context;

    private String[] titles;

    private List<BaseView> pages;

    public PlaneFiltrationPagerAdapter(Context context, List<BaseView> pages, String[] titles) {
        this.context = context;
        this.titles = titles;
        this.pages = pages;


    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position).getView());
        return pages.get(position).getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles is indexed by page position, so it needs at least as many entries as pages.
        return titles[position];
    }

}
