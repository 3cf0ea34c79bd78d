/*
 * Pairs a hotel data record with a view-type number, so a multi-item list adapter can choose the
 * row layout through getItemType.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elrevex.enterprisehouse100.hotel.bean.HotelItemBean;

/**
 * @描述：酒店
 */

public class HotelItemEntity implements MultiItemEntity {

    private HotelItemBean.DataBean data;
    private int type;
    public HotelItemEntity(int type, HotelItemBean.DataBean data) {
        this.type = type;
        this.data = data;
    }

    public HotelItemBean.DataBean getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
