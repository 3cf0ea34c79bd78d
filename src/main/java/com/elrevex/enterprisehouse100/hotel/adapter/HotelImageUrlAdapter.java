/*
 * Shows a plain list of image URLs with one picture per row, reusing the category row layout
 * without writing its title. Rows are recycled through a holder stored as the view tag. Each bind
 * asks the shared image loader to display the URL, using a fallback picture and caching in memory
 * and on disk.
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

import java.util.List;

public class HotelImageUrlAdapter extends BaseAdapter {

    private Context context;
    private List<String> urls;
    private final DisplayImageOptions displayOptions;

    public HotelImageUrlAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.hotel_list_no_img_jpg)
                .showImageOnFail(R.mipmap.hotel_list_no_img_jpg)
                .showImageForEmptyUri(R.mipmap.hotel_list_no_img_jpg)
                .cacheInMemory(true)
                .cacheOnDisk(true)

                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the URL string itself.
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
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
        String url = urls.get(position);
        // A null entry skips the loader call, so a recycled row keeps its previous picture. An
        // empty string is still passed to the loader, which then shows the empty-URI picture.
        if (url != null) {
            ImageLoader.getInstance().displayImage(url, holder.image, displayOptions);
        }

        return convertView;
    }


    /**
     * titleText is looked up but never written in this adapter, so it keeps whatever the layout
     * defines.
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

}
