/*
 * Binds PurchaseHistoryOrderProductsBean items to item_bill_comm_layout rows with name, price, an
 * "X "-prefixed count and a product image. Views are looked up once per inflated row into a
 * ViewHolder stored as the tag. Images load through Universal Image Loader using this adapter's
 * own imageOptions.
 */
package com.elrevex.enterprisehouse100.purchase.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.purchase.bean.PurchaseHistoryOrderProductsBean;

import java.util.List;

public class PurchaseProductAdapter extends BaseAdapter {

	private List<PurchaseHistoryOrderProductsBean> products;
	private Context context;
	
	public PurchaseProductAdapter(Context context, List<PurchaseHistoryOrderProductsBean> products) {
		this.context = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_bill_comm_layout, null);
			viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_shopping_car_price);
			viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_shopping_car_num);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_show_pic);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every text and the image are set on each bind, so a recycled row carries nothing over
		// from its previous item.
		viewHolder.descriptionView.setText(products.get(position).getName());
		viewHolder.priceView.setText(products.get(position).getPrice());
		viewHolder.countView.setText("X " + products.get(position).getProduct_count());
		// imageOptions is declared further down, but as an instance field initializer it is built
		// before the constructor body runs, so it is ready before any row binds. It shows
		// gray_logo while loading, on failure and for an empty URI, caches in memory, and decodes
		// bitmaps as RGB_565.
		ImageLoader.getInstance().displayImage(products.get(position).getImage(), viewHolder.imageView, imageOptions);
		return convertView;
	}
	
	class ViewHolder{
		
		private TextView descriptionView;//描述
		private TextView priceView;//价格
		private TextView countView;//数量
		private ImageView imageView;//商品图片
	}

	// 商品图片的显示选项
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.gray_logo).showImageOnFail(R.mipmap.gray_logo)
			.showImageForEmptyUri(R.mipmap.gray_logo)
			.cacheInMemory(true)
			.resetViewBeforeLoading(false)
			.considerExifParams(true).
	bitmapConfig(Bitmap.Config.RGB_565). // 设置图片的解码类型
	build();// 构建完成
}
