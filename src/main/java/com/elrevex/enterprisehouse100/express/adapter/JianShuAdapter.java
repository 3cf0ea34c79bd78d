/*
 * Lists CheckItemBean options by name. A checked option shows its check image and blue text, while
 * an unchecked one hides the image but keeps its space and uses black text. The checked state is
 * read only from the bean, so callers change the flag and then refresh the adapter.
 */
package com.elrevex.enterprisehouse100.express.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.express.bean.CheckItemBean;

import java.util.List;

public class JianShuAdapter extends BaseQuickAdapter<CheckItemBean, BaseViewHolder> {


    public JianShuAdapter(@LayoutRes int layoutResId, @Nullable List<CheckItemBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckItemBean item) {
        ImageView img = helper.getView(R.id.img_jianshu_item_checked);
        helper.setText(R.id.tv_jianshu_item_name, item.getName());
        TextView tv = helper.getView(R.id.tv_jianshu_item_name);
        if (item.isChecked()) {
            img.setVisibility(View.VISIBLE);
            tv.setTextColor(mContext.getResources().getColor(R.color.text_main_blue));
        } else {
            img.setVisibility(View.INVISIBLE);
            tv.setTextColor(mContext.getResources().getColor(R.color.text_main_black));
        }
    }
}
