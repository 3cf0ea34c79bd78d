/*
 * Binds a list of MessageCategory records to item_message_admin rows for an AdapterView, showing
 * each record's content and updated_at text. The list passed in is held by reference, so after a
 * refresh the count and rows follow whatever the caller has put in it. Rows are recycled through a
 * ViewHolder stored as the view tag.
 */
package com.elrevex.enterprisehouse100.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

import java.util.ArrayList;
import java.util.List;

public class AdminMessageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MessageCategory> categories = new ArrayList<>();
    public AdminMessageAdapter(Context context, List<MessageCategory> categories) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the slot rather than the record
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_admin, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageCategory category = categories.get(position);
        // Visibility is set in both branches because a recycled row that was first may come back
        // at another position, and without this it would keep its right area shown.
        if (position == 0) { //只有第一条显示右侧区域
            holder.rightLayout.setVisibility(View.VISIBLE);
        } else {
            holder.rightLayout.setVisibility(View.GONE);
        }
        holder.contentView.setText(category.content);
        holder.timeView.setText(category.updated_at);
        return convertView;
    }

    class ViewHolder {
        private View rightLayout;
        private TextView contentView, timeView;
        public ViewHolder(View view) {
            rightLayout = view.findViewById(R.id.message_admin_ll_right);
            contentView = (TextView) view.findViewById(R.id.message_admin_tv_content);
            timeView = (TextView) view.findViewById(R.id.message_admin_tv_time);
        }
    }
}
