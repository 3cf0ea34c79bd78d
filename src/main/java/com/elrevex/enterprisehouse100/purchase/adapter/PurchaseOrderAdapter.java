/*
 * Lists purchase history orders as item_lv_purchase_history_order_list rows. Each row shows name,
 * product count, total price, state, order time, a product image and, for some states, the payment
 * type. The order time is parsed from a string of seconds and converted to milliseconds before
 * formatting. The image is loaded asynchronously by Universal Image Loader with the shared default
 * options, and rows are recycled through a ViewHolder kept in the view tag.
 */
package com.elrevex.enterprisehouse100.purchase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.purchase.bean.PurchaseHistoryOrderListBean;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<PurchaseHistoryOrderListBean> orders = new ArrayList<>();

	public PurchaseOrderAdapter(Context context, List<PurchaseHistoryOrderListBean> orders) {
		this.context = context;
		this.orders = orders;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return orders.size();
	}
	//返回位置本身
	@Override
	public Object getItem(int position) {
		return position;
	}
	//返回arraylist的位置
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		//convertView=缓存view ,加载一个新的item.当convertView不为空时直接取
		if(convertView == null){ //convertView = adapter会自动生成的缓存view
			convertView = inflater.inflate(R.layout.item_lv_purchase_history_order_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.descriptionView.setText(orders.get(position).getName());
		// The count gets an "x " prefix; for example, 2 is shown as "x 2".
		holder.countView.setText("x " + orders.get(position).getProduct_count());
		holder.totalPriceView.setText(orders.get(position).getTotal_price());
		holder.stateView.setText(orders.get(position).getState());
		// Long.valueOf parses the string and the result is multiplied by 1000, so 60 becomes 60000
		// ms before formatting as yyyy-MM-dd HH:mm. A non-numeric value throws
		// NumberFormatException, and an empty one clears the text so a recycled row shows no stale
		// time.
		if (StringUtil.isNotEmpty(orders.get(position).getOrder_time())) {
			holder.timeView.setText(DateTimeUtil.formatMillis(Long.valueOf(orders.get(position).getOrder_time()) * 1000, "yyyy-MM-dd HH:mm"));
		} else {
			holder.timeView.setText("");
		}
		ImageLoader.getInstance().displayImage(orders.get(position).getImage(), holder.imageView, ImageLoaderConfig.defaultDisplayOptions);
		// Only the two state strings compared here show the pay type; every other state clears it
		// so a recycled row does not keep another order's value.
		if("已签收".equals(orders.get(position).getState())){
			holder.payTypeView.setText(orders.get(position).getPay_type());//通过state来判断pay_type
		}else if("待发货".equals(orders.get(position).getState())){
			holder.payTypeView.setText(orders.get(position).getPay_type());
		}else{
			holder.payTypeView.setText("");
		}
		return convertView;
	}

	//把listView需要展示的子view的控件放进去，然后convertView.setTag(holder)
	public class ViewHolder{
		private TextView totalPriceView;//支付总额
		private TextView stateView;
		private TextView timeView;
		private ImageView imageView;//产品图片

		private TextView descriptionView;//产品描述
		private TextView payTypeView;//支付方式
		private TextView countView;//产品数量

		public ViewHolder(View view) {
			imageView = (ImageView)view.findViewById(R.id.iv_product) ;
			totalPriceView = (TextView)view.findViewById(R.id.tv_total_pay);
			stateView = (TextView)view.findViewById(R.id.tv_order_state);
			timeView = (TextView)view.findViewById(R.id.tv_order_time) ;

			descriptionView = (TextView)view.findViewById(R.id.tv_description);
			payTypeView = (TextView)view.findViewById(R.id.tv_pay_type) ;
			countView = (TextView)view.findViewById(R.id.tv_num);
		}
	}
}
