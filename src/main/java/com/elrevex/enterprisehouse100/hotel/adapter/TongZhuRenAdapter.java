/*
 * Shows one co-occupant per grid cell, using the person's name and falling back to the phone
 * number when the name is empty.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.approval.ApprovalPerson;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

/**
 * 同住人：每格显示一位同住人的姓名（无姓名时显示手机号）
 */
public class TongZhuRenAdapter extends BaseQuickAdapter<ApprovalPerson, BaseViewHolder> {

    public TongZhuRenAdapter(@LayoutRes int layoutResId, List<ApprovalPerson> data) {
        super(layoutResId, data);
    }

    /**
     * The order detail passes true; its rows show the same way as on the order form.
     */
    public TongZhuRenAdapter(@LayoutRes int layoutResId, List<ApprovalPerson> data, boolean detail) {
        // Builds the adapter over the same layout and list as the two-argument constructor.
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ApprovalPerson item) {
        // When the name is empty, the cell number is shown even if it is empty as well, which
        // leaves a blank cell.
        helper.setText(R.id.tongzhuren_tv_name, StringUtil.isNotEmpty(item.name) ? item.name : item.cell);
    }
}
