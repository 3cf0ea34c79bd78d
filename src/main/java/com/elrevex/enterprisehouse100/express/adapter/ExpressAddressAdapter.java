/*
 * Binds a list of saved express addresses, showing contact name, phone, full address and a check
 * mark on the chosen one. The address given at construction is matched by number against each row
 * as it is bound, and a match is marked checked on the row's bean itself. Edit, delete and row
 * taps are passed with that row's bean to the listener; when the listener is null, taps do
 * nothing.
 */
package com.elrevex.enterprisehouse100.express.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.express.bean.ExpressAddressBean;

import java.util.List;

public class ExpressAddressAdapter extends BaseQuickAdapter<ExpressAddressBean.DataBean, BaseViewHolder> {
    private OnAddressActionListener listener;
    /**
     * Compared to each row by getNo; may be null, in which case no row is marked here.
     */
    private ExpressAddressBean.DataBean selectedAddress;

    public ExpressAddressAdapter(@LayoutRes int layoutResId, @Nullable List data, ExpressAddressBean.DataBean selectedAddress, OnAddressActionListener listener) {
        super(layoutResId, data);
        this.listener = listener;
        this.selectedAddress = selectedAddress;
    }

    @Override
    protected void convert(BaseViewHolder helper, ExpressAddressBean.DataBean dataBean) {

        // Only ever sets the flag to true, so a bean that is already checked stays checked. When
        // selectedAddress is set, its getNo must be non-null, because equals is called on it.
        if (selectedAddress != null && selectedAddress.getNo().equals(dataBean.getNo())) {
            dataBean.setChecked(true);
        }

        helper.setText(R.id.express_address_tv_name, dataBean.getContacts());
        helper.setText(R.id.express_address_tv_phone, dataBean.getContact_mobile());
        helper.setText(R.id.express_address_tv_address, dataBean.getFully_address());
        View img_choice = helper.getView(R.id.express_address_iv_choice);

        // Listeners are set again on every bind, since row views are recycled; each one captures
        // the bean currently bound.
        helper.getView(R.id.ll_edit_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditAddress(dataBean);
                }
            }
        });

        helper.getView(R.id.img_delete_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteAddress(dataBean);
                }
            }
        });

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSelectAddress(dataBean);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the image's space, so the row layout stays the same
        // whether or not it is checked.
        if (dataBean.isChecked()) {
            img_choice.setVisibility(View.VISIBLE);
        } else {
            img_choice.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each callback receives the bean of the row that was tapped.
     */
    public interface OnAddressActionListener {
        void onEditAddress(ExpressAddressBean.DataBean address);

        void onDeleteAddress(ExpressAddressBean.DataBean address);

        void onSelectAddress(ExpressAddressBean.DataBean address);
    }

}
