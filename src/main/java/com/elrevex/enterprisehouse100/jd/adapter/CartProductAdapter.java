/*
 * Renders product rows in one of two modes fixed at construction. In orderMode a row shows a plain
 * quantity plus delete, minus and plus controls, which call JDOrderAcitivty with the row's
 * position. Otherwise rows are read-only, showing an "X n" quantity and refused/returned badges. A
 * row tap is routed by the context's runtime type: JDOrderDetailActivity opens that row's product,
 * JDOrderListActivity opens the order at tabIndex. The product list is held by reference, so
 * callers change it and then notify the adapter.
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
import com.elrevex.enterprisehouse100.jd.activity.JDOrderAcitivty;
import com.elrevex.enterprisehouse100.jd.activity.JDOrderDetailActivity;
import com.elrevex.enterprisehouse100.jd.activity.JDOrderListActivity;
import com.elrevex.enterprisehouse100.jd.bean.CartProduct;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CartProductAdapter extends BaseAdapter {
    /**
     * The initial empty list is always replaced by the constructor argument.
     */
    private List<CartProduct> products = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * When true, the context must be a JDOrderAcitivty, because the delete, minus and plus
     * handlers cast it; any other host would throw ClassCastException on tap.
     */
    private boolean orderMode;
    /**
     * The same value is used for every row, so a tap on any row of this adapter opens the same
     * order through openOrderDetail(tabIndex).
     */
    private int tabIndex;


    public CartProductAdapter(Context context, List<CartProduct> products, boolean orderMode, int tabIndex) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.products = products;
        this.orderMode = orderMode;
        this.tabIndex = tabIndex;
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
        CartViewHolder cartViewHolder;
        // Rows are inflated only when no recycled view is offered; a reused view already carries
        // its CartViewHolder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_shop_list, null);
            cartViewHolder = new CartViewHolder(convertView);
            convertView.setTag(cartViewHolder);
        } else {
            cartViewHolder = (CartViewHolder) convertView.getTag();
        }

        CartProduct cartProduct = products.get(position);

        // Image choice: if image_url is empty, the first entry of image_urls is used when there is
        // one; otherwise image_url itself. E.g. image_url "" with image_urls [a, b] gives a;
        // neither set gives "" and the ic_default icon.
        String imgUrl = "";
        if (cartProduct != null && cartProduct.product != null && StringUtil.isEmpty(cartProduct.product.image_url)) {
            if (cartProduct.product.image_urls != null && cartProduct.product.image_urls.size() > 0) {
                imgUrl = cartProduct.product.image_urls.get(0);
            }
        } else if (cartProduct != null && cartProduct.product != null && StringUtil.isNotEmpty(cartProduct.product.image_url)) {
            imgUrl = cartProduct.product.image_url;
        }
        if (StringUtil.isNotEmpty(imgUrl)) {
            // Non-empty URLs go through ImageLoader with icon_jd_default_load as the display
            // placeholder.
            ImageLoader.getInstance().displayImage(imgUrl, cartViewHolder.pictureView, ImageLoaderConfig.createDisplayOptions(R.mipmap.icon_jd_default_load));
        } else {
            cartViewHolder.pictureView.setImageResource(R.mipmap.ic_default);
        }

        // From here on cartProduct and its product are dereferenced without a check, so both must
        // be non-null.
        cartViewHolder.nameView.setText(cartProduct.product.name);
        cartViewHolder.priceView.setText("\u00A5 " + StringUtil.formatTwoDecimals(cartProduct.product.price));

        // Every visibility is set in both branches because a recycled row keeps whatever state its
        // previous item left.
        if (cartProduct.Stock) {
            cartViewHolder.stockView.setVisibility(View.VISIBLE);
        } else {
            cartViewHolder.stockView.setVisibility(View.GONE);
        }

        if (orderMode) {
            // Concatenating with "" makes a String; passing the int alone would call
            // TextView.setText(int), which treats it as a string resource id.
            cartViewHolder.numberView.setText("" + cartProduct.numbers);
            cartViewHolder.deleteView.setVisibility(View.VISIBLE);
            cartViewHolder.reduceView.setVisibility(View.VISIBLE);
            cartViewHolder.addView.setVisibility(View.VISIBLE);
            cartViewHolder.returnView.setVisibility(View.GONE);
            cartViewHolder.refuseView.setVisibility(View.GONE);

            // Listeners are reattached on every bind so the captured position matches the item now
            // shown in this possibly recycled row.
            cartViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((JDOrderAcitivty)context).removeProduct(position);
                }
            });
            cartViewHolder.reduceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((JDOrderAcitivty)context).decreaseNumber(position);
                }
            });
            cartViewHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((JDOrderAcitivty)context).increaseNumber(position);
                }
            });
        } else {
            // Read-only mode prefixes the count, e.g. numbers 2 shows "X 2".
            cartViewHolder.numberView.setText("X " + cartProduct.numbers);
            cartViewHolder.deleteView.setVisibility(View.GONE);
            cartViewHolder.reduceView.setVisibility(View.GONE);
            cartViewHolder.addView.setVisibility(View.GONE);
            if (cartProduct.refused) {
                cartViewHolder.refuseView.setVisibility(View.VISIBLE);
            } else {
                cartViewHolder.refuseView.setVisibility(View.GONE);
            }
            if (cartProduct.returned) {
                cartViewHolder.returnView.setVisibility(View.VISIBLE);
            } else {
                cartViewHolder.returnView.setVisibility(View.GONE);
            }
        }

        // Hosts other than the two checked activities get a click listener that does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof JDOrderDetailActivity) {
                    ((JDOrderDetailActivity)context).openProductDetail(position);
                } else if (context instanceof JDOrderListActivity) {
                    ((JDOrderListActivity)context).openOrderDetail(tabIndex);
                }
            }
        });

        return convertView;
    }

    /**
     * Looks up each child view once per inflated row, so later binds skip findViewById.
     */
    class CartViewHolder {
        private ImageView pictureView, deleteView, reduceView, addView;
        private TextView nameView, priceView, stockView, numberView, returnView, refuseView;

        public CartViewHolder(View view) {
            pictureView = (ImageView) view.findViewById(R.id.shop_list_iv_pic);
            nameView = (TextView) view.findViewById(R.id.shop_list_tv_name);
            deleteView = (ImageView) view.findViewById(R.id.shop_list_iv_delete);
            priceView = (TextView) view.findViewById(R.id.shop_list_tv_price);
            stockView = (TextView) view.findViewById(R.id.shop_list_tv_stock);
            reduceView = (ImageView) view.findViewById(R.id.shop_list_iv_reduce);
            numberView = (TextView) view.findViewById(R.id.shop_list_tv_num);
            addView = (ImageView) view.findViewById(R.id.shop_list_iv_add);
            returnView = (TextView) view.findViewById(R.id.shop_list_tv_return);
            refuseView = (TextView) view.findViewById(R.id.shop_list_tv_refuse);
        }
    }
}
