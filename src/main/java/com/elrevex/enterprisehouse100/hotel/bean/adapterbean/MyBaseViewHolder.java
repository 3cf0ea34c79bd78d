package com.elrevex.enterprisehouse100.hotel.bean.adapterbean;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Protected constructor passes the subclass's item view on to the base holder.
 */
public class MyBaseViewHolder extends BaseViewHolder {

    protected MyBaseViewHolder(View view) {
        super(view);
    }
}
