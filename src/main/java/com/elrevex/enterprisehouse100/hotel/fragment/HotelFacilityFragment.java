/*
 * Inflates the facility layout and registers it with the shared static pager at position 1. The
 * fragment holds no data of its own, and onViewCreated adds nothing to the base behaviour.
 */
package com.elrevex.enterprisehouse100.hotel.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.wight.ViewPagerForScrollview;

public class HotelFacilityFragment extends Fragment{

    public static ViewPagerForScrollview scrollViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View  view=inflater.inflate(R.layout.fragment_facility,container,false);
        // scrollViewPager must be assigned before this view is created, or this call throws
        // NullPointerException.
        scrollViewPager.setObjectForPosition(view, 1);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
