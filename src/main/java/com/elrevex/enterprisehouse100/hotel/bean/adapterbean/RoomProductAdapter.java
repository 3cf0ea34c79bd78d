package com.elrevex.enterprisehouse100.hotel.bean.adapterbean;

import com.chad.library.adapter.base.b.c;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;

/**
 * Item of a room's product list; room is never set here, so getRoom returns null unless assigned
 * elsewhere.
 */
public class RoomProductAdapter extends com.chad.library.adapter.base.b.a<HotelDetailBean.DataBean.RoomsBean.ProductsBean> implements c {

    private HotelDetailBean.DataBean.RoomsBean room;

    public HotelDetailBean.DataBean.RoomsBean getRoom() {
        return room;
    }

    /**
     * Every product reports the same item type 0.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int c() {
        return 0;
    }
}
