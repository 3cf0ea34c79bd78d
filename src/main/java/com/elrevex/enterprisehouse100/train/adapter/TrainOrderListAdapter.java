/*
 * Binds a list of train orders to list rows, reusing row views through a holder kept in each
 * view's tag. For every order it chooses a type icon from order_type. It shows a status text,
 * replaced by a partial-reissue label when only some tickets are reissued, and picks a status
 * colour from state. It also fills route, departure, amount and pay type, and shows the delete
 * icon only when can_disable is true. Taps on the delete icon and on the row go to the host
 * activity. Only the two order-list activities react to them.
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
import com.elrevex.enterprisehouse100.train.activity.TrainOrderListActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainOrderListSearchActivity;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

/**
 * 订单列表页
 */
public class TrainOrderListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference and read directly by getCount, getItem and getView, so a caller that
	 * changes this list must call notifyDataSetChanged afterwards.
	 */
	public List<TrainOrderList> trainOrders;

	public TrainOrderListAdapter(Context context,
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
		TrainOrderListItemHolder holder;
		// Inflate only when no recycled view is offered; the holder stored in the tag spares
		// repeated findViewById calls on reused rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_train_order_list,
					null);
			holder = new TrainOrderListItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TrainOrderListItemHolder) convertView.getTag();
		}

		final TrainOrderList order = trainOrders.get(position);

		// order_type 0 gives the train icon, 1 the change icon, and any other value the rob icon.
		if (order.service_order.order_type == 0) {
			holder.changeIcon.setImageResource(R.mipmap.train_list_icon_train);
		} else if (order.service_order.order_type == 1) {
			holder.changeIcon.setImageResource(R.mipmap.train_list_icon_change);
		} else {
			holder.changeIcon.setImageResource(R.mipmap.train_list_icon_rob);
		}

		// Partial reissue means the reissued count is strictly between zero and the ticket count:
		// 1 of 3 shows the label, while 0 of 3 or 3 of 3 fall back to state_name. With null
		// tickets the count is 0, so the size() call is never reached.
		if (countReissuedTickets(order) > 0
				&& countReissuedTickets(order) < order.service_order.tickets
						.size()) {
			holder.status.setText("部分改签");
		} else {
			holder.status.setText(order.state_name);
		}

		// These five terminal states get the minor grey colour; every other state, including null,
		// gets blue.
		if ("failed".equals(order.state) || "canceled".equals(order.state)
				|| "issue_failed".equals(order.state)
				|| "expired".equals(order.state)
				|| "all_refund".equals(order.state)) {
			holder.status.setTextColor(context.getResources().getColor(
					R.color.text_minor_dark));
		} else {
			holder.status.setTextColor(context.getResources().getColor(
					R.color.text_main_blue));
		}

		// Renders as "from-to(trainNo)".
		holder.trainName.setText(order.service_order.from_station + "-"
				+ order.service_order.to_station + "("
				+ order.service_order.train_no + ")");

		// The text is cleared explicitly because a recycled row may still show the previous
		// order's date.
		if (StringUtil.isEmpty(order.service_order.departure_at)) {
			holder.trainDate.setText("");
		} else {
			holder.trainDate.setText(order.service_order.departure_at + "发车");
		}

		holder.amount.setText("¥" + order.amount);

		holder.payType.setText(StringUtil.isEmpty(order.pay_type_name) ? ""
				: order.pay_type_name);

		// Visibility is set in both branches because a reused row keeps its last value.
		if (order.can_disable) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
		}

		// Listeners are set again on every bind so they capture this row's order, not the order a
		// recycled view last showed.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any other kind of context makes the tap do nothing.
				if (context instanceof TrainOrderListActivity) {
					((TrainOrderListActivity) context).showActionDialog(order);
				} else if (context instanceof TrainOrderListSearchActivity) {
					((TrainOrderListSearchActivity) context).showActionDialog(order);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof TrainOrderListActivity) {
					((TrainOrderListActivity) context).openOrderDetail(order);
				} else if (context instanceof TrainOrderListSearchActivity) {
					((TrainOrderListSearchActivity) context).openOrderDetail(order);
				}
			}
		});

		return convertView;
	}

	/**
	 * 如果为“部分改签”，需要统计车票中改签的张数；
	 */
	private int countReissuedTickets(TrainOrderList order) {
		// Counts tickets whose state is "G" or "Y"; a null or empty ticket list yields 0.
		int count = 0;

		if (order.service_order.tickets != null
				&& order.service_order.tickets.size() > 0) {
			for (int i = 0; i < order.service_order.tickets.size(); i++) {
				Tickets temp = order.service_order.tickets.get(i);
				if ("G".equals(temp.state) || "Y".equals(temp.state)) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Caches the seven child views of one row layout.
	 */
	class TrainOrderListItemHolder {
		private ImageView changeIcon;
		private TextView trainName;
		private TextView trainDate;
		private TextView amount;
		private TextView payType;
		private TextView status;
		private ImageView deleteIcon;

		public TrainOrderListItemHolder(View view) {
			changeIcon = (ImageView) view
					.findViewById(R.id.train_order_list_iv_change);
			trainName = (TextView) view
					.findViewById(R.id.train_order_list_tv_train_name);
			trainDate = (TextView) view
					.findViewById(R.id.train_order_list_tv_train_date);
			amount = (TextView) view
					.findViewById(R.id.train_order_list_tv_amount);
			payType = (TextView) view
					.findViewById(R.id.train_order_list_tv_pay_type);
			status = (TextView) view
					.findViewById(R.id.train_order_list_tv_status);
			deleteIcon = (ImageView) view
					.findViewById(R.id.train_order_list_iv_delete);
		}

	}

}
