/*
 * Binds shopping-cart entries to rows with a selection box, an image, a name, a unit price, a
 * quantity, and buttons to delete, decrease and increase. getView only reads the CartProduct: the
 * check state, image, current_price and numbers all come from the bean. Every tap is handed to
 * ShopCarActivity together with that bean. The adapter itself changes none of these values, and it
 * redraws only when notifyDataSetChanged is called. Tapping either the image or the name opens the
 * product detail.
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
import com.elrevex.enterprisehouse100.jd.activity.ShopCarActivity;
import com.elrevex.enterprisehouse100.jd.bean.CartProduct;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;

public class ShopCarAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Typed as ArrayList rather than List, so the constructor accepts only ArrayList instances;
     * the list is stored by reference and shared with the caller.
     */
    private ArrayList<CartProduct> cartProducts = new ArrayList<>();

    /**
     * The context must be a ShopCarActivity, because all six listeners cast it to that type.
     */
    public ShopCarAdapter(Context context, ArrayList<CartProduct> cartProducts) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.cartProducts = cartProducts;
    }

    @Override
    public int getCount() {
        return cartProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return cartProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShopCarHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_shop_car, null);
            holder = new ShopCarHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShopCarHolder) convertView.getTag();
        }
        // Declared final so the anonymous listeners below can capture this exact bean. They
        // receive the object, not its position, so a later change in list order does not send a
        // tap to a different entry.
        final CartProduct cartProduct = cartProducts.get(position);
        // Both branches set an icon, so a recycled row always shows the check state of its current
        // item.
        if (cartProduct.isCheck) {
            holder.chooseImage.setImageResource(R.mipmap.approval_person_icon_select);
        } else {
            holder.chooseImage.setImageResource(R.mipmap.approval_person_icon_unselect);
        }
        // Without a non-empty image_url the placeholder is set directly, which also replaces any
        // image left over from the row's previous item.
        if (StringUtil.isNotEmpty(cartProduct.product.image_url)) {
            ImageLoader.getInstance().displayImage(cartProduct.product.image_url, holder.picImage,
                    ImageLoaderConfig.defaultDisplayOptions);
        } else {
            holder.picImage.setImageResource(R.mipmap.ic_default);
        }
        holder.nameText.setText(cartProduct.product.name);
        // The price shown is the cart entry's current_price, not the product's own price field.
        holder.priceText.setText("¥ " + StringUtil.formatTwoDecimals(cartProduct.current_price));
        // Appending "" turns the int into a String; passing the int itself to setText would be
        // read as a string resource id.
        holder.numText.setText(cartProduct.numbers + "");
        holder.chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShopCarActivity) context).toggleSelect(cartProduct);
            }
        });
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShopCarActivity) context).deleteProduct(cartProduct);
            }
        });
        holder.reduceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShopCarActivity) context).reduceNumber(cartProduct);
            }
        });
        holder.addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShopCarActivity) context).addNumber(cartProduct);
            }
        });
        // The image and the name share the same action, so either one opens the detail page for
        // this entry.
        holder.picImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShopCarActivity) context).openProductDetail(cartProduct);
            }
        });
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShopCarActivity) context).openProductDetail(cartProduct);
            }
        });
        return convertView;
    }

    class ShopCarHolder {
        private ImageView chooseImage;

        private ImageView picImage;

        private TextView nameText;

        private ImageView deleteImage;

        private TextView priceText;

        private ImageView reduceImage;

        private TextView numText;

        private ImageView addImage;

        public ShopCarHolder(View view) {
            chooseImage = (ImageView) view.findViewById(R.id.shop_car_iv_chose);
            picImage = (ImageView) view.findViewById(R.id.shop_car_iv_pic);
            nameText = (TextView) view.findViewById(R.id.shop_car_tv_name);
            deleteImage = (ImageView) view.findViewById(R.id.shop_car_iv_delete);
            priceText = (TextView) view.findViewById(R.id.shop_car_tv_price);
            reduceImage = (ImageView) view.findViewById(R.id.shop_car_iv_reduce);
            numText = (TextView) view.findViewById(R.id.shop_car_tv_num);
            addImage = (ImageView) view.findViewById(R.id.shop_car_iv_add);
        }
    }
}
