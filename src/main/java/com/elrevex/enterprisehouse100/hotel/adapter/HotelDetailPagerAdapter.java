/*
 * Feeds a fixed list of fragments and their tab titles to a view pager. The page count comes from
 * the fragment list, and each title is read at the same index as its fragment.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class HotelDetailPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private String[] titles;
    private ArrayList<Fragment> fragments;

    public HotelDetailPagerAdapter(FragmentManager fm, Context context, String[] titles, ArrayList<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as fragments, or this lookup goes out of
        // bounds.
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
