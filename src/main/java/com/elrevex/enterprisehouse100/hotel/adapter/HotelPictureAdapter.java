/*
 * Pages through hotel images: each page is a new ImageView that is stretched to fill the page and
 * loads the entry's value as its image URL. destroyItem removes that same view from the container.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.hotel.bean.ImagesBean;

import java.util.List;

public class HotelPictureAdapter extends PagerAdapter {
    private Context context;
    private List<ImagesBean.HotelLocationBean> images;

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a plain identity check
        // matches a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(context);
        ImageLoader.getInstance().displayImage(images.get(position).value, img);
        // FIT_XY stretches the image to the page size and does not keep its aspect ratio.
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
