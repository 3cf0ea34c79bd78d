/*
 * Displays products with an image, a name and a price, and marks some items with an overlay image
 * based on their state. Each bind loads the image through the shared ImageLoader, prints the price
 * after a yuan sign, and decides the overlay from the product's state string. The adapter sets no
 * listeners of its own.
 */
package com.elrevex.enterprisehouse100.jd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.jd.bean.Product;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductScreenAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Product> products = new ArrayList<>();

    /**
     * The caller's list is kept by reference, so items added to it appear after
     * notifyDataSetChanged.
     */
    public ProductScreenAdapter(Context context, List<Product> products) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductScreenHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_product_screen, null);
            holder = new ProductScreenHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductScreenHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(products.get(position).image_url, holder.iconImage,
                ImageLoaderConfig.createDisplayOptions(R.mipmap.icon_jd_default_load));
        holder.iconImage.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.nameText.setText(products.get(position).name);
        holder.priceText.setText("¥ " + StringUtil.formatTwoDecimals(products.get(position).price));
        // The overlay is reset to INVISIBLE on every bind before the check, so a recycled row that
        // carried the mark does not keep it. INVISIBLE keeps the overlay's space in the layout,
        // unlike GONE.
        holder.outOfStockImage.setVisibility(View.INVISIBLE);
        // Only a state exactly equal to the string "34" turns the overlay on; an empty or
        // different state leaves it hidden.
        if (products.get(position) != null && StringUtil.isNotEmpty(products.get(position).state) &&
                products.get(position).state.equals("34")) {//34表示无货
            holder.outOfStockImage.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ProductScreenHolder {
        private ImageView iconImage;
        private ImageView outOfStockImage;
        private TextView nameText;
        private TextView priceText;

        public ProductScreenHolder(View view) {
            iconImage = (ImageView) view.findViewById(R.id.product_screen_iv_icon);
            outOfStockImage = (ImageView) view.findViewById(R.id.img_out_of_stock);
            nameText = (TextView) view.findViewById(R.id.product_screen_tv_name);
            priceText = (TextView) view.findViewById(R.id.product_screen_tv_price);
        }
    }
}
