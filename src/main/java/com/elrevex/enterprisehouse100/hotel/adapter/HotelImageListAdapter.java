/*
 * Lists hotel image categories, each row showing the category's first image and its type name,
 * using one row layout with a fallback picture. updateData swaps in a new backing list and asks
 * the list view to redraw it. getView reuses row views through a holder stored as the view tag.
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

public class HotelImageListAdapter extends BaseAdapter {

    private Context context;
    private List<HotelImageBean.DataBean> dataList;
    /**
     * Uses the same fallback picture while loading, on failure and for an empty URI, with memory
     * and disk caching turned on.
     */
    private final DisplayImageOptions displayOptions;

    public HotelImageListAdapter(Context context, List<HotelImageBean.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.hotel_list_no_img_jpg)
                .showImageOnFail(R.mipmap.hotel_list_no_img_jpg)
                .showImageForEmptyUri(R.mipmap.hotel_list_no_img_jpg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * This clears the old list before swapping in the new one. If the caller passes the same list
     * instance, that list is kept as it is.
     */
    public void updateData(List<HotelImageBean.DataBean> dataList) {
        // Clearing empties the old list object itself, so any other code still holding a reference
        // to that list sees it emptied as well.
        if (this.dataList != dataList) {
            this.dataList.clear();
        }
        this.dataList = dataList;
        // Makes the list view call getCount and getView again against the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageItemViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.hotel_detail_image_item, null);
            holder = new ImageItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageItemViewHolder) convertView.getTag();
        }

        HotelImageBean.DataBean dataBean = dataList.get(position);
        // The check only guards against a null first entry, and an empty urls list still throws.
        // When the loader call is skipped, a recycled row keeps whatever picture it showed last.
        if (dataBean.getUrls().get(0) != null) {
            ImageLoader.getInstance().displayImage(dataBean.getUrls().get(0), holder.image, displayOptions);
        }
        // The title is set on every bind, so a recycled row never keeps an old name.
        holder.titleText.setText(dataBean.getType_name());

        return convertView;
    }


    class ImageItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView image;

        public ImageItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.hotel_detail_image_item_txt);
            image = (ImageView) itemView.findViewById(R.id.hotel_detail_image_item_img);
        }
    }

}
