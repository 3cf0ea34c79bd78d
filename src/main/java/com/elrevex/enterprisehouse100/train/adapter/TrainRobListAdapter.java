/*
 * Binds grab-ticket orders to list rows, reusing row views through a holder in the view tag. Each
 * row shows the route, departure time, state name and a state icon. A tap passes the row's order
 * to the host activity, which is cast to TrainRobListActivity. The adapter therefore only works
 * when created with that activity as its context.
 */
package com.elrevex.enterprisehouse100.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.train.activity.TrainRobListActivity;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;

import java.util.List;

/**
 * 抢票单列表页
 */
public class TrainRobListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared with the caller by reference; a caller that changes it must notify the adapter.
	 */
	public List<TrainOrderList> trainOrders;

	public TrainRobListAdapter(Context context,
                               List<TrainOrderList> trainOrders) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.trainOrders = trainOrders;
	}

	@Override
	public int getCount() {
		return trainOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return trainOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrainRobListItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_train_rob_list,
					null);
			holder = new TrainRobListItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TrainRobListItemHolder) convertView.getTag();
		}

		final TrainOrderList order = trainOrders.get(position);

		// Stations are joined with a double dash, so the row reads "from——to".
		holder.station.setText(order.service_order.from_station + "——"
				+ order.service_order.to_station);

		holder.time.setText(order.service_order.departure_at);

		holder.stateName.setText(order.state_name);

		// The icon is recomputed on every bind, so a recycled row never keeps the previous order's
		// icon.
		holder.stateIcon.setImageResource(getStateIcon(order.state));

		// The cast throws ClassCastException on tap if the context is not TrainRobListActivity.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TrainRobListActivity) context).openRobDetail(order);
			}
		});

		return convertView;
	}

	/**
	 * 获取抢票单状态图标
	 */
	private int getStateIcon(String state) {
		// Starts from the fail icon, so a null state or any state not listed below shows as
		// failed.
		int icon = R.mipmap.train_rob_icon_fail;

		if ("issued".equals(state)) {
			icon = R.mipmap.train_rob_icon_success;
		} else if ("prepending".equals(state) || "pending".equals(state)
				|| "grabing".equals(state)) {
			// "prepending", "pending" and "grabing" all count as still in progress.
			icon = R.mipmap.train_rob_icon_going;
		}

		return icon;
	}

	class TrainRobListItemHolder {
		private TextView station;
		private TextView time;
		private ImageView stateIcon;
		private TextView stateName;

		public TrainRobListItemHolder(View view) {
			station = (TextView) view.findViewById(R.id.train_rob_list_tv_station);
			time = (TextView) view.findViewById(R.id.train_rob_list_tv_time);
			stateIcon = (ImageView) view
					.findViewById(R.id.train_rob_list_iv_state_icon);
			stateName = (TextView) view.findViewById(R.id.train_rob_list_tv_state_name);
		}

	}

}
