/*
 * Lists delivery options by business type description and expected arrival time. The option whose
 * bean is checked shows its check image and blue text, while the others hide the image but keep
 * its space and use black text.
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
import com.elrevex.enterprisehouse100.express.bean.DeliverTimesBean;

import java.util.List;

public class KuaiJianLeiXingAdapter extends BaseQuickAdapter<DeliverTimesBean.DataBean, BaseViewHolder> {

    public KuaiJianLeiXingAdapter(@LayoutRes int layoutResId, @Nullable List<DeliverTimesBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeliverTimesBean.DataBean item) {
        ImageView img = helper.getView(R.id.img_kuaijian_item_checked);
        TextView tv = helper.getView(R.id.tv_kuaijian_item_name);

        helper.setText(R.id.tv_kuaijian_item_name, item.getBusiness_type_desc());
        // deliver_time is split on commas, and a null value would throw here. With two or more
        // parts, only the second is shown, e.g. "x,y" gives "预计y前到达". With no comma, the whole
        // string is used instead.
        String[] times = item.getDeliver_time().split(",");
        if (times.length >= 2) {
            helper.setText(R.id.tv_kuaijian_item_time, "预计" + times[1] + "前到达");
        } else {
            helper.setText(R.id.tv_kuaijian_item_time, "预计" + item.getDeliver_time() + "前到达");
        }
        if (item.isChecked()) {
            img.setVisibility(View.VISIBLE);
            tv.setTextColor(mContext.getResources().getColor(R.color.text_main_blue));
        } else {
            img.setVisibility(View.INVISIBLE);
            tv.setTextColor(mContext.getResources().getColor(R.color.text_main_black));
        }
    }
}
