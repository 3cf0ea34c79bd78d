/*
 * Shows a grid of hotel images, with a placeholder image when there are none, and opens the full
 * image screen when the adapter's more item is tapped. The list and its adapter are created as
 * fields. updateVisibility switches between the grid and the placeholder by list size once the
 * views exist. The host must be a HotelDetailActivity, whose hotelIds is passed on, and the static
 * scrollViewPager must be set before the view is created.
 */
package com.elrevex.enterprisehouse100.hotel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.activity.HotelDetailActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelImageActivity;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelDetailImageAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.HotelImageBean;
import com.elrevex.enterprisehouse100.hotel.wight.ViewPagerForScrollview;
import com.elrevex.enterprisehouse100.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class HotelImageFragment extends Fragment {

    public final static String TAG = HotelImageFragment.class.getSimpleName();
    private List<HotelImageBean.DataBean> images = new ArrayList<>();
    private HotelDetailImageAdapter adapter = new HotelDetailImageAdapter(getContext(), images);
    private MyGridView gridView;
    private HotelImageBean imageBean;
    private ImageView noImageView;
    public static ViewPagerForScrollview scrollViewPager;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_image, container, false);
        gridView = (MyGridView) view.findViewById(R.id.hotel_detail_image_grid);
        noImageView = (ImageView) view.findViewById(R.id.img_hotel_detail_no_img);
        gridView.setAdapter(adapter);
        adapter.setOnMoreViewClickListener(new HotelDetailImageAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                Intent intent = new Intent(getContext(), HotelImageActivity.class);
                // Casts the host context to HotelDetailActivity, so any other host throws
                // ClassCastException on this tap.
                intent.putExtra("hotelId", ((HotelDetailActivity) getContext()).hotelIds);
                intent.putExtra("hotelImageBean", imageBean);
                startActivity(intent);
            }
        });

        // Requires the static scrollViewPager to be assigned before this view is created.
        scrollViewPager.setObjectForPosition(view, 2);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateVisibility();

    }

    private void updateVisibility() {

        // Does nothing when called before onCreateView has found both views.
        if (gridView == null || noImageView == null)
            return;

        // Example: with 0 images the grid is GONE and the placeholder is VISIBLE; with 3 images it
        // is the reverse.
        if (images.size() == 0) {
            gridView.setVisibility(View.GONE);
            noImageView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            noImageView.setVisibility(View.GONE);
        }
    }
}
