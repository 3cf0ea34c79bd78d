/*
 * Presents a room as an expandable list entry whose children are that room's products.
 */
package com.elrevex.enterprisehouse100.hotel.bean.adapterbean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;

public class RoomProductAdapter extends AbstractExpandableItem<HotelDetailBean.DataBean.RoomsBean.ProductsBean> implements MultiItemEntity {

    private HotelDetailBean.DataBean.RoomsBean room;

    public HotelDetailBean.DataBean.RoomsBean getRoom() {
        return room;
    }

    @Override
    public int getItemType() {
        // This method and getLevel both return 0, so every such entry reports the same item type
        // and the top level.
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
