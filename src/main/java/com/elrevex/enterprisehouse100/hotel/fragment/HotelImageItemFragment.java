/*
 * Shows one page of hotel images in a grid, with a placeholder image for when there are none. The
 * placeholder's first state comes from the isImageNumsNull argument. Later, setImages swaps the
 * list, toggles the grid and the placeholder by size, and refreshes the adapter. setImages checks
 * each view for null, so it can be called before the view exists, in which case only the list and
 * the adapter change.
 */
package com.elrevex.enterprisehouse100.hotel.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelImageListAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.HotelImageBean;
import com.elrevex.enterprisehouse100.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 放酒店图片
 */

public class HotelImageItemFragment extends Fragment {
    private List<HotelImageBean.DataBean> images = new ArrayList<>();
    private HotelImageListAdapter adapter = new HotelImageListAdapter(getContext(), images);
    private MyGridView gridView;
    private ImageView noImageView;
    public final static String TAG = HotelImageItemFragment.class.getSimpleName();

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public HotelImageItemFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_image_item, container, false);
        gridView = (MyGridView) view.findViewById(R.id.hotel_item_image_grid);
        noImageView = (ImageView) view.findViewById(R.id.img_hotel_detail_no_img);
        gridView.setAdapter(adapter);
        // getArguments returns null when no Bundle was set, and the next line would then throw, so
        // this fragment must be created with arguments.
        Bundle bundle = getArguments();
        // A missing key reads as false, which hides the placeholder.
        boolean isImageNumsNull = bundle.getBoolean("isImageNumsNull");
        if (isImageNumsNull) {
            noImageView.setVisibility(View.VISIBLE);
        }else{
            noImageView.setVisibility(View.GONE);
        }

        return view;
    }

    public void setImages(List<HotelImageBean.DataBean> images) {
        // Keeps the caller's list reference rather than a copy, so later changes the caller makes
        // to that list show through here.
        this.images = images;
        Log.e(TAG, "datassize:" + this.images.size());
        // With an empty list the adapter is not updated, so the hidden grid keeps its old items.
        if (images.size() == 0) {
            if (gridView != null) {
                gridView.setVisibility(View.GONE);
            }
            if (noImageView != null) {
                noImageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (noImageView != null) {
                noImageView.setVisibility(View.GONE);
            }
            if (gridView != null) {
                gridView.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
                // The new list goes to the adapter before notifyDataSetChanged redraws the grid.
                adapter.updateData(images);
                adapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
