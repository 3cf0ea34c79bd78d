/*
 * Binds an expandable room list for the hotel detail page with two row types. Type 0 is a room
 * header, which shows the room photo, the photo count, the name, the lowest price or a sold-out
 * label, and the size and floor text; tapping it expands or collapses its rows. Type 1 is a rate
 * row under a room and shows its rate type name. A room photo is loaded through Universal Image
 * Loader, and the URL of the last loaded image is kept in the view tag so a rebind does not load
 * the same photo again.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.activity.HotelDetailActivity;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.hotel.bean.adapterbean.RoomProductAdapter;
import com.elrevex.enterprisehouse100.hotel.util.HotelRoomTextUtil;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;

import java.util.ArrayList;

/**
 * 酒店详情页面房间列表适配器
 */

public class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private static final String TAG = ExpandableItemAdapter.class.getSimpleName();

    protected ExpandableItemAdapter() {
        super(null);
    }


    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity
            item) {
        // The view type picks the branch: 0 casts the item to RoomProductAdapter and 1 to a
        // ProductsBean, so items must be registered with matching types.
        switch (holder.getItemViewType()) {
            case 0:
                final RoomProductAdapter lv0 = (RoomProductAdapter) item;
                final HotelDetailBean.DataBean.RoomsBean room = lv0.getRoom();
                // The count is read before the empty-string cleanup below, so it includes blank
                // URLs.
                if (room.getImage_urls().size() != 0) { //判断是否有图片数量
                    holder.getView(R.id.hotel_image_num).setVisibility(View.VISIBLE);
                    holder.setText(R.id.hotel_image_num, room.getImage_urls().size() + "");
                } else {
                    // Hidden here; a recycled holder is made visible again above for a room
                    // that has images.
                    holder.getView(R.id.hotel_image_num).setVisibility(View.GONE);
                }
                holder.setOnClickListener(R.id.hotel_image_num, new View.OnClickListener() {    //打开大图
                    @Override
                    public void onClick(View view) {
                        // The list is copied when the user taps, so it reflects the room's URLs
                        // after the cleanup below; mContext must be a HotelDetailActivity.
                        ArrayList<String> list = new ArrayList<>();
                        list.addAll(room.getImage_urls());

                        ((HotelDetailActivity) mContext).openRoomImages(list);
                    }
                });
                // Blank URLs are removed in place from the room's own list. The i-- makes sure the
                // element shifted into slot i is checked too; for example ["a","","","b"] loses
                // index 1 twice and becomes ["a","b"].
                for (int i = 0; i < room.getImage_urls().size(); i++) {
                    if (room.getImage_urls().get(i).equals("")) {
                        room.getImage_urls().remove(i);
                        i--;
                    }
                }
                // If a room has no URLs left after the cleanup, it shows the placeholder image
                // instead of loading one.
                if (room.getImage_urls() != null && room.getImage_urls().size() > 0) {
                    loadRoomImage(holder, room);
                } else  {
                    holder.setImageResource(R.id.iv_hotel_room_image, R.mipmap.hotel_list_no_img_jpg);
                }
                holder.setText(R.id.tv_hotel_room_name, room.getRoom_type_name());
                // A sold-out room hides the price and the currency sign and shows "已售完"; otherwise
                // it shows getMinPrice followed by "起".
                if (HotelRoomTextUtil.isAllProductsSoldOut(room)) {
                    holder.setVisible(R.id.hotel_room_tv_amount, false);
                    holder.setVisible(R.id.rmb, false);
                    holder.setText(R.id.tv_start_or_sailout, "已售完");
                } else {
                    holder.setVisible(R.id.hotel_room_tv_amount, true);
                    holder.setVisible(R.id.rmb, true);
                    holder.setText(R.id.tv_start_or_sailout, "起");
                    holder.setText(R.id.hotel_room_tv_amount, room.getMinPrice() + "");
                }
                holder.setText(R.id.tv_hotel_room_data, HotelRoomTextUtil.roomSizeFloorText(room));
                holder.setOnClickListener(R.id.hotel_room_rl_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the user taps, not at bind time, because
                        // expanding or collapsing other rooms shifts it.
                        int pos = holder.getAdapterPosition();
                        if (lv0.isExpanded()) {
                            collapse(pos);
                            // Collapsing sets the up chevron and expanding sets the down chevron.
                            holder.setImageResource(R.id.hotel_room_iv_arrow, R.mipmap.chevron_u_gy);
                        } else {
                            expand(pos);
                            holder.setImageResource(R.id.hotel_room_iv_arrow, R.mipmap.chevron_d_gy);
                        }
                    }
                });
                break;
            case 1:
                final HotelDetailBean.DataBean.RoomsBean.ProductsBean lv1 = (HotelDetailBean.DataBean.RoomsBean.ProductsBean) item;
                holder.setText(R.id.hotel_room_type_tv_name, lv1.getRate_type_name());
                break;
        }

    }


    private void loadRoomImage(final BaseViewHolder holder, final HotelDetailBean.DataBean.RoomsBean room) {
        if (room.getImage_urls().size() > 0) {
            // The tag holds the URL of the last image that finished loading into this view. If it
            // matches the room's first URL, no load is started. The tag is written only when a
            // load completes, so a failed or cancelled load is tried again on the next bind.
            String url = (String) holder.getView(R.id.iv_hotel_room_image).getTag();
            if (url == null || !url.equals(room.getImage_urls().get(0))) {
                ImageLoader.getInstance().displayImage(room.getImage_urls()
                                .get(0),
                        (ImageView) holder.getView(R.id.iv_hotel_room_image),
                        ImageLoaderConfig
                                .createDisplayOptions(R.mipmap.hotel_list_no_img_jpg, R.mipmap.hotel_list_no_img_jpg),
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                holder.setTag(R.id.iv_hotel_room_image, (Object) room.getImage_urls().get(0));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
            }

        }
    }
}
