/*
 * Popup menu list. Each row shows a label and an icon taken from two parallel lists at the same
 * position. getItem returns the label text. Because getView reads both lists at each position, the
 * icons list must have at least as many entries as the items list.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

import java.util.List;

public class PopMenuAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;
	private List<Integer> icons;

	public PopMenuAdapter(Context context, List<String> items, List<Integer> icons ) {
		super();
		this.context = context;
		this.items = items;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	public String getItemText(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PopMenuHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_items_pop_menu, null);
			holder = new PopMenuHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PopMenuHolder) convertView.getTag();
		}

		holder.itemText.setText(items.get(position));
		holder.itemIcon.setImageResource(icons.get(position));
		return convertView;
	}

	/**
	 * Stored as the row view's tag, so a recycled view skips the findViewById lookups.
	 */
	class PopMenuHolder extends RecyclerView.ViewHolder {
		public TextView itemText;
		public ImageView itemIcon;


		public PopMenuHolder(View itemView) {
			super(itemView);
			itemText = (TextView) itemView.findViewById(R.id.menu_pop_item_txt);
			itemIcon = (ImageView) itemView.findViewById(R.id.menu_pop_item_img);
		}
	}
}
