/*
 * Binds Pois search results to rows and turns each result into a PreAddress, which is handed to
 * the hosting SelectAddressActivity when the row is tapped. The first row is styled as the current
 * location, with a blue title and a small location icon at its start; other rows get back the
 * title's original colours and no icon. The original colours are captured once from the first
 * title view bound and reused for every later row. This resets recycled views that were once
 * styled as the first row.
 */
package com.elrevex.enterprisehouse100.reception.recption.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.car.bean.tencentdata.Pois;
import com.elrevex.enterprisehouse100.reception.recption.activity.SelectAddressActivity;
import com.elrevex.enterprisehouse100.reception.recption.bean.PreAddress;

import java.util.List;

/**
 * 附近地址Adapter
 */
public class NearbyAddressAdapter extends BaseQuickAdapter<Pois, BaseViewHolder> {

    /**
     * The title's text colours as the layout defines them, read from the first row bound; null
     * until then.
     */
    private ColorStateList mDefaultTitleColors;

    public NearbyAddressAdapter(int layoutResId, @Nullable List<Pois> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Pois item) {
        helper.setText(R.id.car_address_tv_title, item.title);
        helper.setText(R.id.car_address_tv_content, item.address);
        helper.setVisible(R.id.car_address_iv_collect, false);
        // Built on each bind and captured by the click listener, so a tap selects the address of
        // the item bound to that row at that moment.
        final PreAddress address = new PreAddress();
        address.address = item.address;
        address.displayname = item.title;
        address.lat = item.location.lat;
        address.lng = item.location.lng;

        // 第一个位置信息高亮并显示定位图标
        TextView addressTitle = helper.getView(R.id.car_address_tv_title);
        if (mDefaultTitleColors == null) {
            mDefaultTitleColors = addressTitle.getTextColors();
        }
        if (helper.getLayoutPosition() == 0) {
            addressTitle.setTextColor(mContext.getResources().getColor(R.color.text_main_blue));
            Drawable icon_location_small = mContext.getResources().getDrawable(R.mipmap.icon_location_small);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // the drawable's minimum width and height.
            icon_location_small.setBounds(0, 0, icon_location_small.getMinimumWidth(), icon_location_small.getMinimumHeight());
            addressTitle.setCompoundDrawables(icon_location_small, null, null, null);
        } else {
            addressTitle.setTextColor(mDefaultTitleColors);
            addressTitle.setCompoundDrawables(null, null, null, null);
        }
        // The cast means the adapter's context must be a SelectAddressActivity; any other host
        // throws ClassCastException when a row is tapped.
        helper.itemView.setOnClickListener(view -> {
            // Action to deal with the click event
            ((SelectAddressActivity)mContext).selectAddress(address);
        });
    }
}
