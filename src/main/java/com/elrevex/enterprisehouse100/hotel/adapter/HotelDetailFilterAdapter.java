/*
 * Shows each filter string in the tv_filter_item view of the row layout passed in, so that layout
 * must contain this view.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;

import java.util.List;

public class HotelDetailFilterAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public HotelDetailFilterAdapter(@LayoutRes int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_filter_item, item);
    }
}
