/*
 * Serves BaseTicketPager pages to a ViewPager; each page's view is its own key, added to and
 * removed from the container. Before a view is added, any parent it still has is cleared first.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elrevex.enterprisehouse100.flight.inland.pager.BaseTicketPager;

import java.util.List;

public class PlaneRuleAdapter extends PagerAdapter {

    private List<BaseTicketPager> pages;

    private Context context;

    public PlaneRuleAdapter(Context context, List<BaseTicketPager> pages) {
        this.context = context;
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
        // ViewGroup.addView throws when the child already has a parent; removeAllViews empties
        // that whole parent, not just this page's view.
        if (pages.get(position).getView().getParent() != null) {
            ViewGroup parent = (ViewGroup) pages.get(position).getView().getParent();
            parent.removeAllViews();
        }
        container.addView(pages.get(position).getView());
        return pages.get(position).getView();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
