/*
 * Shows one train's seat classes in a fixed order taken from TrainBase.getListSeatOrder, with
 * name, price, remaining count and an order button. For sleeper classes with any berth price above
 * zero, a tip opens a price dialog on TrainDetailActivity. When TrainBase.checkNightTime is true,
 * every button is disabled and reads "停售". Otherwise the button depends on stock and on whether
 * this is a ticket change. Taps go to TrainDetailActivity, so the context must be that activity.
 */
package com.elrevex.enterprisehouse100.train.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.train.activity.TrainDetailActivity;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

public class TrainSeatAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private Trains trains;
	private boolean isChanging;
	/**
	 * Rebuilt from the train's tickets in both the constructor and updateTrains, so it always
	 * follows the train passed last.
	 */
	public List<Seat> seats = new ArrayList<Seat>();// 固定排序过的坐席；

	public TrainSeatAdapter(Context context, Trains trains,
			boolean isChanging) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.trains = trains;
		this.isChanging = isChanging;
		
		// trains must be non-null here, because its tickets are read directly.
		seats = TrainBase.getListSeatOrder(trains.tickets);
	}

	/**
	 * Replaces the train and its ordered seats, then asks the list to redraw.
	 */
	public void updateTrains(Trains trains) {
		this.trains = trains;
		seats = TrainBase.getListSeatOrder(trains.tickets);
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TrainSeatItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_train_seat, null);
			holder = new TrainSeatItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TrainSeatItemHolder) convertView.getTag();
		}

		final Seat seat = seats.get(position);

		holder.seatName.setText(seat.seatName);

		holder.seatPrice.setText("¥" + String.valueOf(seat.price));

		// 显示差额查看tip
		if ("硬卧".equals(seat.seatName) || "软卧".equals(seat.seatName)
				|| "高级软卧".equals(seat.seatName) || "动卧".equals(seat.seatName)
				|| "高级动卧".equals(seat.seatName)) {
			// The tip shows if any of the upper, middle or lower berth prices is positive. The
			// dialog's flag is true only for "硬卧".
			if (seat.upPrice > 0 || seat.midPrice > 0 || seat.downPrice > 0) {
				holder.priceTip.setVisibility(View.VISIBLE);
				holder.priceTip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((TrainDetailActivity) context).showSeatDialog(seat, ("硬卧"
								.equals(seat.seatName)));
					}
				});
			} else {
				holder.priceTip.setVisibility(View.GONE);
			}
		} else {
			holder.priceTip.setVisibility(View.GONE);
		}

		// The night check comes before the stock check, so at night even seats with stock cannot
		// be ordered.
		if (TrainBase.checkNightTime()) {
			holder.orderButton.setEnabled(false);
			holder.orderButton.setText("停售");
			holder.orderButton.setBackgroundColor(context.getResources().getColor(R.color.button_gray));
		} else {
			// A seat count of 0 shows "无票" and a disabled "售完" button in the grey button colour.
			if (seat.seats == 0) {
				holder.seatCount.setText("无票");
				holder.orderButton.setEnabled(false);
				holder.orderButton.setText("售完");
				holder.orderButton.setBackgroundColor(context.getResources().getColor(R.color.button_gray));
			} else {
				holder.seatCount.setText(seat.seats + "张");
				holder.orderButton.setEnabled(true);

				// isChanging comes from the constructor: ticket changes show "改签" in a fixed red,
				// and new bookings show "预定" in the normal button colour.
				if (isChanging) {
					holder.orderButton.setText("改签");
					holder.orderButton.setBackgroundColor(Color.parseColor("#ff5555"));
				} else {
					holder.orderButton.setText("预定");
					holder.orderButton.setBackgroundColor(context.getResources().getColor(R.color.button_normal));
				}
			}

			// The listener is also set for sold-out seats; the setEnabled(false) above is what
			// keeps the tap from firing.
			holder.orderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TrainDetailActivity) context).checkSeatsAndBook(seat);
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches the five child views of one row; the order button is a TextBorderView, not a plain
	 * TextView.
	 */
	class TrainSeatItemHolder {
		private TextView seatName;
		private TextView seatPrice;
		private TextView priceTip;
		private TextView seatCount;
		private TextBorderView orderButton;

		public TrainSeatItemHolder(View view) {
			seatName = (TextView) view.findViewById(R.id.train_seat_tv_seat_name);
			seatPrice = (TextView) view.findViewById(R.id.train_seat_tv_seat_price);
			priceTip = (TextView) view.findViewById(R.id.train_seat_tv_seat_price_tip);
			seatCount = (TextView) view.findViewById(R.id.train_seat_tv_seat_count);
			orderButton = (TextBorderView) view.findViewById(R.id.train_seat_tv_seat_order);
		}

	}

}
