/*
 * Binds a list of PreAddress entries to ListView rows, showing each entry's display name as the
 * title and its address as the content, with the collect icon hidden. The adapter keeps its own
 * copy of the list: setAddresses empties it, copies in the given entries and asks the view to
 * redraw. getCount, getItem and getView all read that copy. Rows are recycled through a view
 * holder stored in each row's tag.
 */
package com.elrevex.enterprisehouse100.reception.recption.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.reception.recption.bean.PreAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址Adapter
 */
public class AddressListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Private copy of the entries, so later changes to the caller's list are not seen until
     * setAddresses is called again.
     */
    private List<PreAddress> addresses = new ArrayList<>();

    public AddressListAdapter(Context context, List<PreAddress> addresses) {
        this.context = context;
        setAddresses(addresses);
    }

    /**
     * Replaces the whole contents; a null argument leaves the adapter empty instead of failing,
     * and the redraw request runs in both cases.
     */
    public void setAddresses(List<PreAddress> addresses) {
        this.addresses.clear();
        if (addresses != null) {
            this.addresses.addAll(addresses);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder viewHolder;
        // A row is inflated and given a holder only when there is no recycled view; a recycled
        // view already carries its holder in the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_address, null);
            viewHolder = new AddressViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressViewHolder) convertView.getTag();
        }

        viewHolder.addressTitleView.setText(addresses.get(position).displayname);
        viewHolder.addressContentView.setText(addresses.get(position).address);
        // Hidden on every bind, so no row in this list shows the collect icon.
        viewHolder.collectIconView.setVisibility(View.GONE);


        return convertView;
    }

    public class AddressViewHolder {
        private TextView addressTitleView;
        private TextView addressContentView;
        private ImageView collectIconView;

        public AddressViewHolder(View view) {
            addressTitleView = (TextView) view.findViewById(R.id.car_address_tv_title);
            addressContentView = (TextView) view.findViewById(R.id.car_address_tv_content);
            collectIconView = (ImageView) view.findViewById(R.id.car_address_iv_collect);
        }
    }
}
