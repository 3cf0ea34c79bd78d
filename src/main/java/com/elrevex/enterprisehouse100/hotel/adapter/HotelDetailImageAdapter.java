/*
 * Feeds a list view with hotel image categories, where each row shows the first image URL of a
 * category, loaded through the shared image loader, together with the category's title. Position 5
 * is the exception and is drawn as a separate "more" tile. getView picks one of two layouts
 * through getItemViewType, tags each inflated view with the matching holder, and rebinds the row
 * on every call. The more tile shows no data and only forwards taps to the listener registered
 * with setOnMoreViewClickListener. Placeholder, caching and decode settings are built once in the
 * constructor and reused for every row.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.HotelImageBean;

import java.util.List;

/**
 * 图片<点击更多>适配器
 */

public class HotelDetailImageAdapter extends BaseAdapter {

    /**
     * Uses the same placeholder for loading, failure and an empty URI, with both memory and disk
     * caching turned on.
     */
    private final DisplayImageOptions displayOptions;
    private Context context;
    private List<HotelImageBean.DataBean> dataList;

    /**
     * Stays null until a listener is set, and taps on the more tile do nothing while it is null.
     */
    private OnMoreClickListener onMoreClickListener = null;

    public HotelDetailImageAdapter(Context context, List<HotelImageBean.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.hotel_test)
                .showImageOnFail(R.mipmap.hotel_test)
                .showImageForEmptyUri(R.mipmap.hotel_test)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    @Override
    public int getCount() {
        // Counts every bean, including the one at index 5, whose slot is drawn as the more tile
        // instead of as its image.
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only index 5 gets type 1, the more tile, and every other index, including those after 5,
        // gets type 0. With fewer than six beans, type 1 never occurs.
        return position == 5 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, so the list
        // recycles a view only into rows that use the same layout.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation happens only for a new view. A recycled convertView already carries the holder
        // for its own type, because the two view types keep the layouts apart.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                    convertView = View.inflate(parent.getContext(), R.layout.hotel_detail_image_item, null);
                    convertView.setTag(new ImageItemViewHolder(convertView));
                    break;
                case 1:
                    convertView = View.inflate(parent.getContext(), R.layout.hotel_detail_image_item_more, null);
                    convertView.setTag(new MoreImageViewHolder(convertView));
                    break;
            }
        }

        switch (getItemViewType(position)) {
            case 0: {
                ImageItemViewHolder holder = (ImageItemViewHolder) convertView.getTag();
                HotelImageBean.DataBean dataBean = dataList.get(position);
                // Only the first URL of the bean is shown, so a bean with an empty urls list
                // throws IndexOutOfBoundsException here.
                ImageLoader.getInstance().displayImage(dataBean.getUrls().get(0), holder.image, displayOptions);
                holder.titleText.setText(dataBean.getType_name());
                break;
            }
            case 1: {
                MoreImageViewHolder holder = (MoreImageViewHolder) convertView.getTag();
                // A new click listener is attached on each bind. It reads the field when the tap
                // happens, so a listener set after the row was drawn still receives the tap.
                holder.moreImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMoreClickListener != null) {
                            onMoreClickListener.onMoreClick();
                        }
                    }
                });
                break;
            }


        }
        return convertView;
    }


    /**
     * Extends RecyclerView.ViewHolder only to hold the title and image views. It is stored as the
     * view tag of a list row rather than used with a RecyclerView.
     */
    class ImageItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView image;

        public ImageItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.hotel_detail_image_item_txt);
            image = (ImageView) itemView.findViewById(R.id.hotel_detail_image_item_img);
        }
    }

    class MoreImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView moreImage;

        public MoreImageViewHolder(View itemView) {
            super(itemView);
            moreImage = (ImageView) itemView.findViewById(R.id.hotel_detail_image_more);
        }
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    /**
     * Replaces any earlier listener, and passing null turns the more tile's taps off.
     */
    public void setOnMoreViewClickListener(OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }
}
