/*
 * Shows plain strings, one per row, in the tv_item_name view of the given layout; it handles no
 * clicks itself.
 */
package com.elrevex.enterprisehouse100.express.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;

import java.util.List;

public class ExpressSelectAddressAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ExpressSelectAddressAdapter(@LayoutRes int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_item_name, item);
    }
}
