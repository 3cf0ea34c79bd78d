/*
 * Binds each Trains entry to a list row: train number, a mark icon for category 1, times,
 * duration, stations, a price and the remaining tickets per seat class. When the train carries a
 * note, the note replaces the seat text and the price shows "--". The grab icon appears when no
 * seat class has a ticket left and calls showRobDialog, while a tap on the row calls
 * openTrainDetail. Both casts require the context to be a TrainServiceActivity.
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
import com.elrevex.enterprisehouse100.train.activity.TrainServiceActivity;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the train list: a tap opens the train's seats, and a train with no tickets left offers
 * grabbing or segment booking instead.
 */
public class TrainListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced whole by the constructor and by updateData, and rows read it directly at bind time.
	 */
	private List<Trains> trains = new ArrayList<>();

	public TrainListAdapter(Context context, List<Trains> trains) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.trains = trains;
	}

	/**
	 * The list arrives already sorted by the selected tab; a null list shows no rows.
	 */
	public void updateData(List<Trains> trains, int sortTab) {
		// Only the list is stored, so rows appear in exactly the order the list comes in, and a
		// null list becomes an empty one.
		this.trains = trains == null ? new ArrayList<Trains>() : trains;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TrainListItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_train_list, null);
			holder = new TrainListItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TrainListItemHolder) convertView.getTag();
		}

		final Trains train = trains.get(position);
		holder.trainCode.setText(train.trainNo);
		// Only category 1 gets the mark image; hiding the icon otherwise also clears it on
		// recycled rows.
		if (train.trainCategory == 1) {
			holder.trainMarkIcon.setVisibility(View.VISIBLE);
			holder.trainMarkIcon.setImageResource(R.mipmap.train_service_icon_fuxing_mark);
		} else {
			holder.trainMarkIcon.setVisibility(View.GONE);
		}
		holder.startTime.setText(train.fromTime);
		holder.endTime.setText(train.toTime);
		holder.duration.setText(DateTimeUtil.formatMinutesText(train.runTimeSpan));
		holder.startStation.setText(train.fromStation);
		holder.endStation.setText(train.toStation);

		// The seat and price were picked by setSeatAndPrice: the first class with tickets left.
		StringBuffer residual = new StringBuffer();
		// Stays false when a note is present, so a train with a note always shows the grab icon.
		boolean hasTickets = false;
		if (StringUtil.isNotEmpty(train.note)) {
			holder.seatPrice.setText("--");
			residual.append(train.note);
		} else {
			holder.seatPrice.setText("¥" + train.tickets.price);
			for (int i = 0; i < train.tickets.seats.size(); i++) {
				Seat seat = train.tickets.seats.get(i);
				// A single seat class with seats above 0 is enough to hide the grab icon.
				hasTickets = hasTickets || seat.seats > 0;
				// Classes are joined with two spaces, so two classes with 5 and 0 tickets give
				// "A：5张  B：0张", and hasTickets is true.
				residual.append(i == 0 ? "" : "  ").append(seat.seatName).append("：").append(seat.seats).append("张");
			}
		}
		holder.residualSeats.setText(residual.toString());

		holder.robIcon.setVisibility(hasTickets ? View.GONE : View.VISIBLE);
		// Both listeners are set on every bind with the current train, so a recycled row never
		// acts on an earlier train.
		holder.robIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TrainServiceActivity) context).showRobDialog(train);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TrainServiceActivity) context).openTrainDetail(train);
			}
		});
		return convertView;
	}

	class TrainListItemHolder {
		private TextView trainCode;
		private ImageView trainMarkIcon;
		private TextView startTime;
		private TextView endTime;
		private TextView duration;
		private TextView startStation;
		private TextView endStation;
		private TextView seatPrice;
		private TextView residualSeats;
		private ImageView robIcon;

		public TrainListItemHolder(View view) {
			trainCode = (TextView) view.findViewById(R.id.train_list_tv_code);
			trainMarkIcon = (ImageView) view.findViewById(R.id.train_list_iv_train_mark);
			startTime = (TextView) view.findViewById(R.id.train_list_tv_start);
			endTime = (TextView) view.findViewById(R.id.train_list_tv_end);
			duration = (TextView) view.findViewById(R.id.train_list_tv_cost);
			startStation = (TextView) view.findViewById(R.id.train_list_tv_start_name);
			endStation = (TextView) view.findViewById(R.id.train_list_tv_end_name);
			seatPrice = (TextView) view.findViewById(R.id.train_list_tv_price);
			residualSeats = (TextView) view.findViewById(R.id.train_list_tv_residual);
			robIcon = (ImageView) view.findViewById(R.id.train_list_iv_rob);
		}
	}
}
