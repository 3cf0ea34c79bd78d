package com.elrevex.enterprisehouse100.hotel.bean.adapterbean;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Protected no-arg constructor passes a null item view, so subclasses must supply their view some
 * other way.
 */
public class MyBaseViewHolder extends BaseViewHolder {

    protected MyBaseViewHolder() {
        super(null);
    }
}
