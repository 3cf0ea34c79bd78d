/*
 * Shows previously used PreAddress entries as rows with name and address and the collect icon
 * hidden. When a row is tapped, the entry is passed unchanged to the hosting
 * SelectAddressActivity.
 */
package com.elrevex.enterprisehouse100.reception.recption.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.reception.recption.activity.SelectAddressActivity;
import com.elrevex.enterprisehouse100.reception.recption.bean.PreAddress;

import java.util.List;

/**
 * 接送机 历史地址信息Adapter
 */
public class ReceptionHistoryAddressAdapter extends BaseQuickAdapter<PreAddress, BaseViewHolder> {

    public ReceptionHistoryAddressAdapter(int layoutResId, @Nullable List<PreAddress> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PreAddress item) {
        helper.setText(R.id.car_address_tv_title, item.displayname);
        helper.setText(R.id.car_address_tv_content, item.address);
        helper.setVisible(R.id.car_address_iv_collect, false);

        // The context must be a SelectAddressActivity, or this cast throws when a row is tapped.
        helper.itemView.setOnClickListener(view -> {
            // Action to deal with the click event
            ((SelectAddressActivity)mContext).selectAddress(item);
        });
    }
}
