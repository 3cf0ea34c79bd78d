/*
 * Shows a hotel's photos in three tabs of a ViewPager, with one HotelImageItemFragment per tab:
 * every image, outside images and room images. onCreate tints the system bars, reads the hotel id
 * and an optional image list from the intent, builds the tabs, then fills them. When the intent
 * carries a list, images are split by type name, and each fragment also gets an argument bundle
 * saying whether its list is empty. Otherwise the images are fetched from the server by hotel id
 * and split by numeric type. Either way, the split is collected in outsideImages and roomImages
 * and handed to the fragments.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelDetailPagerAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.HotelImageBean;
import com.elrevex.enterprisehouse100.hotel.fragment.HotelImageItemFragment;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

public class HotelImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag attached to the image request, e.g. "HotelImageActivity_hotel_image".
     */
    public final String requestTag = getClass().getSimpleName() + "_hotel_image";
    private String hotelId;
    /**
     * Tab titles, in the same order as the fragments added in initViews, so index i of each array
     * describes the same tab.
     */
    private String[] tabTitles = new String[]{"全部", "外景", "房型"};

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private HotelImageItemFragment allFragment;
    private HotelImageItemFragment outsideFragment;
    private HotelImageItemFragment roomFragment;
    private ImageView backButton;

    /**
     * Stays null when the intent has no such extra, which makes loadImages fetch from the network
     * instead.
     */
    private ArrayList<HotelImageBean.DataBean> imageList;
    /**
     * Both split lists start empty and are only appended to by whichever load path runs.
     */
    private List<HotelImageBean.DataBean> outsideImages = new ArrayList<>();
    private List<HotelImageBean.DataBean> roomImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar colour setters exist only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.button_normal_black));
            window.setNavigationBarColor(getResources().getColor(R.color.button_normal_black));
        }
        setContentView(R.layout.activity_hotel_image);
        // readIntent runs first because it decides the image source, and initViews must run before
        // loadImages because it creates the fragments that loadImages fills.
        readIntent();
        initViews();
        loadImages();
    }

    private void readIntent() {
        Intent intent = getIntent();
        hotelId = intent.getStringExtra("hotelId");
        // The cast is unchecked: whatever list was stored under "imageList" is taken as a list of
        // image beans.
        imageList = (ArrayList<HotelImageBean.DataBean>) getIntent().getExtras().get("imageList");
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.hotel_image_tab);
        backButton = (ImageView) findViewById(R.id.hotel_image_back);
        backButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.hotel_image_pager);

        fragments = new ArrayList<>();
        allFragment = new HotelImageItemFragment();
        outsideFragment = new HotelImageItemFragment();
        roomFragment = new HotelImageItemFragment();

        fragments.add(allFragment);
        fragments.add(outsideFragment);
        fragments.add(roomFragment);

        // The tabs follow the pages of the adapter set below, so tab order equals the order of the
        // fragments list.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(getResources().getColor(R.color.button_normal_black), getResources().getColor(R.color.black));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.text_coffe));

        HotelDetailPagerAdapter adapter = new HotelDetailPagerAdapter(getSupportFragmentManager(), this, tabTitles, fragments);
        viewPager.setAdapter(adapter);
    }

    private void loadImages() {
        if (imageList != null) {
            // The "all" tab gets the whole intent list, unfiltered, plus its emptiness flag.
            Bundle arguments = buildArguments(imageList);
            allFragment.setArguments(arguments);
            allFragment.setImages(imageList);

            // Room and bathroom images go to the room tab, all others to the outside tab
            for (int i = 0; i < imageList.size(); i++) {
                HotelImageBean.DataBean dataBean = imageList.get(i);
                String type_name = dataBean.getType_name();
                if (type_name.equals("客房") || type_name.equals("浴室")) {
                    roomImages.add(dataBean);
                } else {
                    outsideImages.add(dataBean);
                }
            }
            // Each split list gets its own flag, so an empty outside or room tab is marked even
            // when the full list is not.
            Bundle outsideBundle = buildArguments(outsideImages);
            outsideFragment.setImages(outsideImages);
            outsideFragment.setArguments(outsideBundle);

            Bundle roomBundle = buildArguments(roomImages);
            roomFragment.setImages(roomImages);
            roomFragment.setArguments(roomBundle);

        } else {
            requestImages();
        }
    }

    @NonNull
    private Bundle buildArguments(List<HotelImageBean.DataBean> list) {
        Bundle bundle = new Bundle();
        if(list.size() == 0) {
            bundle.putBoolean("isImageNumsNull", true);
        } else {
            bundle.putBoolean("isImageNumsNull", false);
        }
        return bundle;
    }

    private void requestImages() {
        // The request URL is built from the hotel id read in readIntent.
        GetRequest request = OkGo.get(ApiUrls.getHotelImagesUrl(hotelId));
        request.tag(requestTag).execute(new JsonCallback<ResultResponse<List<HotelImageBean.DataBean>>>(this, "") {
            @Override
            public void onSuccess(Response<ResultResponse<List<HotelImageBean.DataBean>>> response) {
                // When data is null, none of the three fragments receives images from this path.
                if (response.body().data != null) {
                    List<HotelImageBean.DataBean> result = response.body().data;
                    allFragment.setImages(result);
                    // Only type 1 counts as outside, and any other value goes to the room tab. For
                    // example, types [1, 2, 1] give two outside images and one room image.
                    for (int i = 0; i < result.size(); i++) {
                        HotelImageBean.DataBean dataBean = result.get(i);
                        // type 1 marks an outside image
                        if (dataBean.getType() == 1) {
                            outsideImages.add(dataBean);
                        } else {
                            roomImages.add(dataBean);
                        }
                    }
                    outsideFragment.setImages(outsideImages);
                    roomFragment.setImages(roomImages);
                }
            }

            @Override
            public void onError(Response<ResultResponse<List<HotelImageBean.DataBean>>> response) {
                // A network failure shows the exception message in a dialog with a single dismiss
                // button.
                DialogUtil.showDialog(context, response.getException().getMessage(), "我知道了");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.hotel_image_back:
                finish();
                break;
        }
    }
}
