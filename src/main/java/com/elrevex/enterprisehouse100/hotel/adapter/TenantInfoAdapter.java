/*
 * Lists the names of the guests on an order, one text row each, and recycles rows through a holder
 * stored as the view tag. getCount, getItem and getView read the public customer list on every
 * call, so changes to it show up once the adapter is notified.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfoBean;

import java.util.List;

public class TenantInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    public List<HotelOrderInfoBean.DataBean.ServiceOrderBean.CustomersBean> customerList;

    public TenantInfoAdapter(Context context, List<HotelOrderInfoBean.DataBean.ServiceOrderBean.CustomersBean> customerList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.customerList = customerList;
    }

    @Override
    public int getCount() {
        return customerList.size();
    }

    @Override
    public Object getItem(int position) {
        return customerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TenantViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_tenant_info, null);
            viewHolder = new TenantViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TenantViewHolder) convertView.getTag();
        }


        // Only the guest's name is shown, and it is rewritten on every bind so a recycled row does
        // not keep an old name.
        HotelOrderInfoBean.DataBean.ServiceOrderBean.CustomersBean business = customerList.get(position);
        viewHolder.nameText.setText(business.getName());

        return convertView;
    }

    /**
     * Looks up the name view once for each inflated row, so later rebinds can skip findViewById.
     */
    class TenantViewHolder {
        private TextView nameText;

        public TenantViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tenant_info_tv_name);

        }
    }
}
