/*
 * Shows waybill numbers, one per row. Tapping a row copies its number to the system clipboard as
 * plain text under the label "Label" and shows a confirmation toast.
 */
package com.elrevex.enterprisehouse100.express.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.List;

/**
 * 运单号adapter
 */

public class ExpressOrderInfoNoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    public ExpressOrderInfoNoAdapter(@LayoutRes int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String s) {
        helper.setText(R.id.tv_yundanhao_item, s);
        // The listener is set again on each bind, so that a recycled row copies the string it now
        // shows, not the one it showed before.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("Label", s));
                ToastUtil.showToast(mContext, "已复制到剪贴板！");
            }
        });
    }
}
