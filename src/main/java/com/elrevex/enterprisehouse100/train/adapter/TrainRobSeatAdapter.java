/*
 * Lists seat classes, each with a name, a price and a selection icon that reflects the seat's
 * isSelect flag. A tap on the icon passes the seat to TrainRobSeatActivity.toggleSeat. The adapter
 * never changes isSelect itself, so a new icon appears only when the list is bound again. The
 * context must be that activity, or the tap fails on the cast.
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
import com.elrevex.enterprisehouse100.train.activity.TrainRobSeatActivity;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;

import java.util.ArrayList;
import java.util.List;

public class TrainRobSeatAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list with the caller's list, so the caller and the
	 * adapter share one list.
	 */
	public List<Seat> seats = new ArrayList<>();

	public TrainRobSeatAdapter(Context context, List<Seat> listSeats) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.seats = listSeats;
		
	}

	@Override
	public int getCount() {
		return seats.size();
	}

	@Override
	public Object getItem(int position) {
		return seats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TrainRobSeatItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_train_rob_seat,
					null);
			holder = new TrainRobSeatItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TrainRobSeatItemHolder) convertView.getTag();
		}

		Seat seat = seats.get(position);

		holder.seatName.setText(seat.seatName);

		// The price is shown as-is after a yuan sign, with no rounding or formatting.
		holder.seatPrice.setText("¥" + String.valueOf(seat.price));

		// Both branches set an icon, so a recycled row never keeps a stale selection state.
		if (seat.isSelect) {
			holder.selectIcon.setImageResource(R.mipmap.icon_select_blue);
		} else {
			holder.selectIcon.setImageResource(R.mipmap.icon_select_gray);
		}

		// position is final so the listener can read it later; it looks up the seat at tap time,
		// so the list must not shrink before the tap.
		holder.selectIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TrainRobSeatActivity) context).toggleSeat(seats.get(position));
			}
		});

		return convertView;
	}

	class TrainRobSeatItemHolder {
		private TextView seatName;
		private TextView seatPrice;
		private ImageView selectIcon;

		public TrainRobSeatItemHolder(View view) {
			seatName = (TextView) view.findViewById(R.id.train_rob_seat_tv_seat_name);
			seatPrice = (TextView) view.findViewById(R.id.train_rob_seat_tv_seat_price);
			selectIcon = (ImageView) view.findViewById(R.id.train_rob_seat_iv_select);
		}

	}

}
