/*
 * Lists candidate trains for a grab-ticket request, each row with times, stations, duration, one
 * seat's price and remaining count, and a selection icon. updateTrains swaps in a new list, sets
 * whether the last row shows a total count, and refreshes the view. The seat shown is chosen by
 * bindSeatInfo. A tap on the selection icon goes to TrainRobServerActivity.toggleTrain, which is
 * cast from the context.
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
import com.elrevex.enterprisehouse100.train.activity.TrainRobServerActivity;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TrainRobServiceAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	public List<Trains> trains = new ArrayList<>();
	/**
	 * Stays false until updateTrains sets it, so the total hint is hidden for the constructor's
	 * list.
	 */
	private boolean showTotal;

	public TrainRobServiceAdapter(Context context, List<Trains> listTrain) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.trains = listTrain;
	}

	/**
	 * A null list becomes an empty list, so getCount keeps returning a number and the list shows
	 * as empty.
	 */
	public void updateTrains(List<Trains> listTrain, boolean showTotal) {
		this.trains = listTrain;
		if (this.trains == null) {
			this.trains = new ArrayList<Trains>();
		}
		this.showTotal = showTotal;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return trains.size();
	}

	@Override
	public Object getItem(int position) {
		return trains.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TrainRobServiceItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_train_rob_service,
					null);
			holder = new TrainRobServiceItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TrainRobServiceItemHolder) convertView.getTag();
		}

		final Trains train = trains.get(position);
		
		// Seat info is bound first; the remaining fields come straight from the Trains object.
		bindSeatInfo(train, holder);
		
		holder.trainCode.setText(train.trainNo);

		// Only trainCategory 1 shows the mark icon; it is hidden otherwise so a recycled row does
		// not keep it.
		if (train.trainCategory == 1) {
			holder.trainMarkIcon.setVisibility(View.VISIBLE);
			holder.trainMarkIcon.setImageResource(R.mipmap.train_service_icon_fuxing_mark);
		} else {
			holder.trainMarkIcon.setVisibility(View.GONE);
		}

		holder.startTime.setText(train.fromTime);

		holder.endTime.setText(train.toTime);

		// runTimeSpan is converted to an Integer and formatted by DateTimeUtil as a span of
		// minutes.
		holder.duration.setText(DateTimeUtil.formatMinutesAsText(Integer.valueOf(train.runTimeSpan)));

		holder.startStation.setText(train.fromStation);

		holder.endStation.setText(train.toStation);

		// With showTotal and 5 trains, only position 4 shows "一共搜索到了5趟车次"; the hint is hidden on
		// every other row.
		if (showTotal && position == trains.size() - 1) {
			holder.totalHint.setVisibility(View.VISIBLE);
			holder.totalHint.setText("一共搜索到了" + trains.size() + "趟车次");
		} else {
			holder.totalHint.setVisibility(View.GONE);
		}

		if (train.isSelect) {
			holder.selectIcon.setImageResource(R.mipmap.icon_select_blue);
		} else {
			holder.selectIcon.setImageResource(R.mipmap.icon_select_gray);
		}

		// The tap looks up trains.get(position) at tap time, so it follows whatever list
		// updateTrains set last.
		holder.selectIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TrainRobServerActivity) context).toggleTrain(trains.get(position));
			}
		});

		return convertView;
	}

	/**
	 * 显示第一个有票坐席的价格和余票，都无票时显示最后一个坐席
	 */
	private void bindSeatInfo(Trains train, TrainRobServiceItemHolder holder) {
		// A non-empty note replaces the seat info: the price becomes "--" and the note fills the
		// remaining-seats field.
		if (StringUtil.isNotEmpty(train.note)) {
			holder.seatPrice.setText("--");
			holder.residualSeats.setText(train.note);
		} else {
			// The loop stops at the first seat with a non-zero count, or at the last seat. For
			// counts [0, 3, 5] it shows the second seat. For [0, 0] it shows the second seat with
			// "0张".
			for (int i = 0; i < train.tickets.seats.size(); i++) {
				if (train.tickets.seats.get(i).seats != 0
						|| i >= train.tickets.seats.size() - 1) {
					holder.seatPrice.setText("¥"
							+ train.tickets.seats.get(i).price);
					holder.residualSeats.setText(train.tickets.seats.get(i).seatName + "："
							+ train.tickets.seats.get(i).seats + "张");
					break;
				}
			}
		}
	}

	/**
	 * Caches the eleven child views of one row.
	 */
	class TrainRobServiceItemHolder {
		private ImageView selectIcon;
		private TextView trainCode;
		private ImageView trainMarkIcon;
		private TextView startTime;
		private TextView endTime;
		private TextView duration;
		private TextView startStation;
		private TextView endStation;
		private TextView seatPrice;
		private TextView residualSeats;
		private TextView totalHint;

		public TrainRobServiceItemHolder(View view) {
			selectIcon = (ImageView) view.findViewById(R.id.train_rob_service_iv_select);
			trainCode = (TextView) view.findViewById(R.id.train_rob_service_tv_code);
			trainMarkIcon = (ImageView) view.findViewById(R.id.train_rob_service_iv_train_mark);
			startTime = (TextView) view.findViewById(R.id.train_rob_service_tv_start);
			endTime = (TextView) view.findViewById(R.id.train_rob_service_tv_end);
			duration = (TextView) view.findViewById(R.id.train_rob_service_tv_cost);
			startStation = (TextView) view.findViewById(R.id.train_rob_service_tv_start_name);
			endStation = (TextView) view.findViewById(R.id.train_rob_service_tv_end_name);
			seatPrice = (TextView) view.findViewById(R.id.train_rob_service_tv_price);
			residualSeats = (TextView) view.findViewById(R.id.train_rob_service_tv_residual);
			totalHint = (TextView) view.findViewById(R.id.train_rob_service_tv_total);
		}

	}

}
