/*
 * Binds a list of collected cart products to rows that show an image, a name and a price, and
 * hands taps to the hosting ProductCollectActivity. getView reuses row views through a holder kept
 * in the view tag and picks an image URL through a fallback chain. It then attaches fresh click
 * and long-click listeners for the current row. A tap passes the row position to the activity to
 * open the product, and a long press passes the product object itself to the activity's delete
 * dialog.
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
import com.elrevex.enterprisehouse100.jd.activity.ProductCollectActivity;
import com.elrevex.enterprisehouse100.jd.bean.CartProduct;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CartProductCollectAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CartProduct> products = new ArrayList<>();

    /**
     * The context must be a ProductCollectActivity, because both row listeners cast it to that
     * type; any other context makes a tap or long press throw ClassCastException. The list is
     * stored by reference, so the caller and the adapter share it.
     */
    public CartProductCollectAdapter(Context context, List<CartProduct> products) {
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
        // Ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CartProductCollectHolder holder = null;
        // A new row is inflated only when no recycled view is offered; the holder saved in its tag
        // lets later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_product_collect, null);
            holder = new CartProductCollectHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CartProductCollectHolder) convertView.getTag();
        }
        CartProduct cartProduct = products.get(position);
        String imageUrl = "";
        // Image choice is image_url when it is non-empty, otherwise the first entry of image_urls,
        // otherwise none. For example, an empty image_url with image_urls [a, b] loads a, while a
        // null or empty list falls through to the ic_default placeholder below.
        if (StringUtil.isEmpty(cartProduct.product.image_url)) {
            if (cartProduct.product.image_urls != null && cartProduct.product.image_urls.size() > 0) {
                imageUrl = cartProduct.product.image_urls.get(0);
            }
        } else {
            imageUrl = cartProduct.product.image_url;
        }
        if (StringUtil.isNotEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, holder.productImage,
                    ImageLoaderConfig.createDisplayOptions(R.mipmap.icon_jd_default_load));
        } else {
            holder.productImage.setImageResource(R.mipmap.ic_default);
        }
        holder.nameText.setText(cartProduct.product.name);
        holder.priceText.setText("¥ " + StringUtil.formatTwoDecimals(cartProduct.product.price));

        // Listeners are replaced on every bind so that a recycled row reports its current
        // position, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProductCollectActivity) context).openProductDetail(position);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((ProductCollectActivity)context).showDeleteDialog(products.get(position));
                // Returning true consumes the long press, so the normal click does not fire after
                // the dialog opens.
                return true;
            }
        });

        return convertView;
    }

    class CartProductCollectHolder {
        private ImageView productImage;
        private TextView nameText;
        private TextView priceText;

        public CartProductCollectHolder(View view) {
            productImage = (ImageView) view.findViewById(R.id.shop_list_iv_pic);
            nameText = (TextView) view.findViewById(R.id.shop_list_tv_name);
            priceText = (TextView) view.findViewById(R.id.shop_list_tv_price);
        }
    }

}
