/*
 * Binds the room types on the hotel detail screen, one row per room. Each row shows an image
 * count, the first image, the name, the size and floor text, and either the lowest price or a
 * sold-out label. Tapping a row toggles its room type name in expandedRooms and redraws the list.
 * An open row then inflates one child row per product with its price, remaining-room hint and
 * booking button. Booking calls back into HotelDetailActivity, which must be the adapter's
 * context, and tapping a product row opens the room type dialog.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.activity.HotelDetailActivity;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.hotel.util.ContactHelper;
import com.elrevex.enterprisehouse100.hotel.util.HotelRoomTextUtil;
import com.elrevex.enterprisehouse100.util.ImageLoader;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 酒店详情页面房型列表：点房型展开其产品，点产品看房型详情，预订进入填写订单
 */
public class HotelRoomAdapter2 extends BaseQuickAdapter<HotelDetailBean.DataBean.RoomsBean, BaseViewHolder> {

    /**
     * Room type names of the rows the user has opened; kept outside the holders so recycling a row
     * doesn't lose its open state. Two rooms with the same name open and close together.
     */
    private final Set<String> expandedRooms = new HashSet<>();

    public HotelRoomAdapter2(@LayoutRes int layoutResId, List<HotelDetailBean.DataBean.RoomsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, HotelDetailBean.DataBean.RoomsBean room) {
        // Throws ClassCastException unless the adapter is shown inside a HotelDetailActivity.
        HotelDetailActivity activity = (HotelDetailActivity) mContext;
        List<String> images = new ArrayList<>();
        // Null and empty urls are dropped, so the count and the gallery only see real images; for
        // example [a, "", null, b] gives a count of 2.
        if (room.getImage_urls() != null) {
            for (String url : room.getImage_urls()) {
                if (url != null && !url.equals("")) {
                    images.add(url);
                }
            }
        }
        holder.setVisible(R.id.hotel_image_num, images.size() > 0);
        holder.setText(R.id.hotel_image_num, images.size() + "");
        // The gallery gets its own copy of the filtered list.
        holder.setOnClickListener(R.id.hotel_image_num, v -> activity.openRoomImages(new ArrayList<>(images)));
        // With no usable image, null is passed as the url and the same no-image resource is given
        // for both of the last two arguments.
        ImageLoader.loadImage(holder.getView(R.id.iv_hotel_room_image), images.size() > 0 ? images.get(0) : null,
                R.mipmap.hotel_list_no_img_jpg, R.mipmap.hotel_list_no_img_jpg);
        holder.setText(R.id.tv_hotel_room_name, room.getRoom_type_name());
        holder.setText(R.id.tv_hotel_room_data, HotelRoomTextUtil.roomSizeFloorText(room));
        // When every product is sold out, the price and the currency sign are hidden and the
        // suffix label is replaced by the sold-out text. The price text is still set, only
        // invisibly.
        boolean soldOut = HotelRoomTextUtil.isAllProductsSoldOut(room);
        holder.setVisible(R.id.hotel_room_tv_amount, !soldOut);
        holder.setVisible(R.id.rmb, !soldOut);
        holder.setText(R.id.tv_start_or_sailout, soldOut ? "已售完" : "起");
        holder.setText(R.id.hotel_room_tv_amount, room.getMinPrice() + "");

        boolean expanded = expandedRooms.contains(room.getRoom_type_name());
        // chevron_d_gy marks an open row and chevron_u_gy a closed one.
        holder.setImageResource(R.id.hotel_room_iv_arrow, expanded ? R.mipmap.chevron_d_gy : R.mipmap.chevron_u_gy);
        holder.setOnClickListener(R.id.hotel_room_rl_item, v -> {
            // remove returns false when the name was absent, so a single tap flips the state: a
            // closed row is added and an open row is removed.
            if (!expandedRooms.remove(room.getRoom_type_name())) {
                expandedRooms.add(room.getRoom_type_name());
            }
            // The full redraw rebinds this row, and that rebind rebuilds or hides its product list
            // from the new state.
            notifyDataSetChanged();
        });

        LinearLayout productLayout = holder.getView(R.id.hotel_room_ll_products);
        // Cleared on every bind because the holder is recycled; without this a reused row would
        // keep another room's product rows.
        productLayout.removeAllViews();
        productLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // A collapsed row inflates nothing.
        if (!expanded) {
            return;
        }
        for (HotelDetailBean.DataBean.RoomsBean.ProductsBean product : room.getProducts()) {
            // Inflated with attachToRoot false so that the row gets layout params from
            // productLayout, and added explicitly at the end of the loop.
            View row = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_room_product, productLayout, false);
            ((TextView) row.findViewById(R.id.hotel_room_type_tv_name)).setText(product.getRate_type_name());
            ((TextView) row.findViewById(R.id.hotel_room_msg_txt)).setText(HotelRoomTextUtil.productFeatureText(product)
                    + (product.getCancel_policy() == null ? "" : HotelRoomTextUtil.getProductCancelStatus(product)));
            ((TextView) row.findViewById(R.id.hotel_room_amount)).setText(product.getPrice() + "");
            // The remaining-room hint and the booking button's state are both driven by the same
            // minRoomNums value.
            HotelRoomTextUtil.applyRemainingHint((TextView) row.findViewById(R.id.hotel_room_tv_left), product.getMinRoomNums());
            TextBorderView book = row.findViewById(R.id.hotel_room_order_btn);
            HotelRoomTextUtil.applyBookViewState(book, product.getMinRoomNums());
            // Booking hands both the room and the chosen product to the activity, so the order
            // screen knows which rate plan was picked.
            book.setOnClickListener(v -> activity.openOrder(room, product));
            row.setOnClickListener(v -> ContactHelper.showRoomTypeDialog(mContext, room, product, false));
            productLayout.addView(row);
        }
    }
}
