/*
 * Shows one image per row for a list of hotel image entries, loading each entry's first URL into
 * the row's image view through the shared image loader.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.HotelImageBean;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;

import java.util.List;

public class HotelImageAdapter extends BaseQuickAdapter<HotelImageBean.DataBean, BaseViewHolder> {
    public HotelImageAdapter(@LayoutRes int layoutResId, @Nullable List<HotelImageBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HotelImageBean.DataBean item) {
        ImageView view = helper.getView(R.id.hotel_detail_image_item_img);
        // Only the first URL of each item is shown, so every item needs at least one entry in
        // getUrls.
        ImageLoaderConfig.getImageLoader().displayImage(item.getUrls().get(0), view);

    }
}
