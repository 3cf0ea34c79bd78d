/*
 * Shows saved CarCollect addresses, each in an item_collect_address row with its name, address
 * text and a type icon. Gestures go to the hosting CollectAddressActivity: a tap passes the entry
 * to finishWithAddress and a long press passes it to showOperationDialog. The adapter reads the
 * same list object the constructor received, so changes the caller makes to it appear once the
 * adapter is notified.
 */
package com.elrevex.enterprisehouse100.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.car.activity.CollectAddressActivity;
import com.elrevex.enterprisehouse100.car.bean.CarCollect;

import java.util.ArrayList;
import java.util.List;

public class CollectAddressAdapter extends BaseAdapter {

    private List<CarCollect> collects = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public CollectAddressAdapter(Context context, List<CarCollect> collects) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list reference in place of the field's initial empty list. It must be
        // non-null, because getCount calls size on it.
        this.collects = collects;
    }

    @Override
    public int getCount() {
        return collects.size();
    }

    @Override
    public Object getItem(int position) {
        return collects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates only when no recycled row is offered, and keeps the ViewHolder as the tag for
        // reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.item_collect_address, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final CarCollect collect = collects.get(position);
        viewHolder.nameView.setText(collect.name);
        viewHolder.contentView.setText(collect.address);

        // An address_type of 1 or 2 picks one of two icons. Any other value hides the icon with
        // GONE, which also clears an icon left on a recycled row.
        if (collect.address_type == 1) {
            viewHolder.typeView.setVisibility(View.VISIBLE);
            viewHolder.typeView.setImageResource(R.mipmap.use_car_icon_address_mine);
        } else if (collect.address_type == 2) {
            viewHolder.typeView.setVisibility(View.VISIBLE);
            viewHolder.typeView.setImageResource(R.mipmap.use_car_icon_address_com);
        } else {
            viewHolder.typeView.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind so a recycled row acts on its current position.
        // The casts need a CollectAddressActivity context.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CollectAddressActivity)context).finishWithAddress(collects.get(position));
            }
        });
        // Returning true consumes the long press so the click listener does not also fire.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((CollectAddressActivity)context).showOperationDialog(collects.get(position));
                return true;
            }
        });

        return view;
    }

    class ViewHolder {
        private TextView nameView;
        private TextView contentView;
        private ImageView typeView;

        public ViewHolder(View view) {
            nameView = view.findViewById(R.id.collect_address_tv_name);
            contentView = view.findViewById(R.id.collect_address_tv_content);
            typeView = view.findViewById(R.id.collect_address_iv_type);
        }
    }
}
