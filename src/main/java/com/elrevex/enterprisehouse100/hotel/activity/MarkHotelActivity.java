/*
 * Lists the user's favourite hotels and opens the detail screen of a tapped one, passing the stay
 * dates and approval id this page was started with. The list is fetched again in every onResume,
 * and each reply replaces the rows wholesale. Rows reuse the hotel list item layout with the
 * favourite icon always filled. The empty view shows whenever a successful reply leaves no rows.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.hotel.bean.HotelItemBean;
import com.elrevex.enterprisehouse100.hotel.util.HotelRoomTextUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.ImageLoader;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的酒店：每次回到本页都重新读取，详情页取消的收藏随之消失
 */
public class MarkHotelActivity extends BaseActivity {
    private CalendarDate startDate, endDate;
    /**
     * -1 when the caller gave no id; it is handed on as is to the detail screen.
     */
    private int approveFlowOrderId;
    /**
     * Shared with the adapter and refilled in place on each load.
     */
    private final List<HotelItemBean.DataBean> hotels = new ArrayList<>();
    private BaseQuickAdapter<HotelItemBean.DataBean, BaseViewHolder> adapter;
    private View emptyView;
    /**
     * Tag for the favourites request, built from the runtime class name.
     */
    public final String requestTag = getClass().getSimpleName() + "_hotel_collections";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_hotel);
        new TitleBar(this).setup("收藏夹", this);
        startDate = (CalendarDate) getIntent().getSerializableExtra("start_calendar");
        endDate = (CalendarDate) getIntent().getSerializableExtra("end_calendar");
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);

        emptyView = findViewById(R.id.mark_hotel_tv_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mark_hotel_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // convert binds one hotel per row. The click listener is set on every bind, so a recycled
        // row opens the hotel it now shows.
        adapter = new BaseQuickAdapter<HotelItemBean.DataBean, BaseViewHolder>(R.layout.item_lv_hotel_service, hotels) {
            @Override
            protected void convert(BaseViewHolder helper, HotelItemBean.DataBean item) {
                ImageLoader.loadImage((ImageView) helper.getView(R.id.hotel_service_iv_pic), item.getImage_url(),
                        R.mipmap.hotel_list_no_img_jpg, R.mipmap.hotel_list_no_img_jpg);
                helper.setText(R.id.hotel_service_tv_name, item.getName());
                helper.setText(R.id.hotel_service_tv_count, "" + item.getScore());
                helper.setText(R.id.hotel_service_tv_star, HotelRoomTextUtil.getHotelTypeByStar(item));
                helper.setText(R.id.hotel_service_tv_local, item.getAddress());
                // A null price shows blank; otherwise the decimals are cut, so 299.9 shows 299.
                helper.setText(R.id.hotel_service_tv_amount, item.getPrice() == null ? "" : "" + item.getPrice().intValue());
                // Every row here is a favourite, so the filled icon is set without checking the
                // hotel.
                helper.setImageResource(R.id.hotel_service_img_fav, R.mipmap.fav_rd);
                helper.itemView.setOnClickListener(v -> openHotelDetail(item));
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate covers both the first show and every return to this
        // page.
        loadCollections();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.boling.enterprisehouse100.R.id.toolbar_iv_left) {
            finish();
        }
    }

    private void loadCollections() {
        HttpRequests.<ResultResponse<List<HotelItemBean.DataBean>>>get(ApiUrls.HOTEL_COLLECTIONS)
                .tag(requestTag)
                .execute(new JsonCallback<ResultResponse<List<HotelItemBean.DataBean>>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<HotelItemBean.DataBean>>> response) {
                        // Clearing before adding keeps repeated loads from duplicating rows. Null
                        // data leaves the list empty and shows the empty view.
                        hotels.clear();
                        if (response.body().data != null) {
                            hotels.addAll(response.body().data);
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(hotels.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<HotelItemBean.DataBean>>> response) {
                        // On error only a toast appears, and the rows from the last load stay.
                        ToastUtil.showToast(MarkHotelActivity.this, response.getException().getMessage());
                    }
                });
    }

    private void openHotelDetail(HotelItemBean.DataBean item) {
        // The date extras are passed on exactly as this page received them.
        Intent intent = new Intent(this, HotelDetailActivity.class);
        intent.putExtra("start_calendar", startDate);
        intent.putExtra("end_calendar", endDate);
        intent.putExtra("hotelIds", "" + item.getId());
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        startActivity(intent);
    }
}
