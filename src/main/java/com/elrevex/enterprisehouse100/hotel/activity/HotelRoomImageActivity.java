/*
 * Shows a grid of room image URLs passed in the intent under "rooms", through
 * HotelImageUrlAdapter, and its toolbar back icon closes the screen. initViews must run before
 * setupAdapter because it looks up the grid that the adapter is attached to.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelImageUrlAdapter;
import com.elrevex.enterprisehouse100.view.MyGridView;

import java.util.ArrayList;

public class HotelRoomImageActivity extends BaseActivity {
    private ArrayList<String> roomImages;
    private MyGridView roomGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar colour setters exist only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.button_normal_black));
            window.setNavigationBarColor(this.getResources().getColor(R.color.button_normal_black));
        }
        setContentView(R.layout.activity_hotel_room_image);
        // The list is null when the extra is absent, and it goes to the adapter as it is.
        roomImages = getIntent().getStringArrayListExtra("rooms");
        initViews();
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter gets the URL list read in onCreate, so that read must come first.
        HotelImageUrlAdapter adapter = new HotelImageUrlAdapter(context, roomImages);
        roomGrid.setAdapter(adapter);
    }

    private void initViews() {
        roomGrid = (MyGridView) findViewById(R.id.hotel_room_image_grid);
        ((ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
