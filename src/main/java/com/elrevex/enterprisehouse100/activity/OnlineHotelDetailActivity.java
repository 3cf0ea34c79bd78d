/*
 * Fills a read-only order screen from the OnlineHotel passed in by the order list. The check-in
 * and check-out times are cut at "T" and parsed as dates, then shown as month and day. The number
 * of nights between them is shown before the room count.
 */
package com.elrevex.enterprisehouse100.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bean.OnlineHotel;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 铂涛订单详情：显示列表传来的订单（extra "OnlineHotel"）
 */
public class OnlineHotelDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_hotel_detail);
        new TitleBar(this).setup("铂涛订单", this);
        // The caller must put an OnlineHotel under this key; its fields are read directly below.
        OnlineHotel hotel = (OnlineHotel) getIntent().getSerializableExtra("OnlineHotel");

        setText(R.id.online_hotel_tv_name, hotel.hotel_name);
        setText(R.id.online_hotel_tv_status, hotel.status);
        setText(R.id.online_hotel_tv_order_no, hotel.order_number);
        // Only the part before "T" is parsed. An empty time leaves the date null, and its text
        // view keeps the layout's text.
        CalendarDate startDate = StringUtil.isNotEmpty(hotel.check_in_time) ? CalendarDate.parseDate(hotel.check_in_time.split("T")[0]) : null;
        CalendarDate endDate = StringUtil.isNotEmpty(hotel.check_out_time) ? CalendarDate.parseDate(hotel.check_out_time.split("T")[0]) : null;
        if (startDate != null) {
            setText(R.id.online_hotel_tv_start, startDate.month_day);
        }
        if (endDate != null) {
            setText(R.id.online_hotel_tv_end, endDate.month_day);
        }
        // Nights appear only when both dates parsed. With a day difference of 3 and room_unm 2 the
        // line reads "住 3 晚 / 2 间"; if either date is missing it reads "2 间".
        String days = (startDate == null || endDate == null ? "" : "住 " + CalendarDate.dayDiff(startDate, endDate) + " 晚 / ");
        setText(R.id.online_hotel_tv_pass, days + hotel.room_unm + " 间");
        // total_price is shown as given, after a yuan sign.
        setText(R.id.online_hotel_tv_amount, "￥" + hotel.total_price);
        setText(R.id.online_hotel_tv_user, hotel.user_name);
        setText(R.id.online_hotel_tv_cell, hotel.cell);
        setText(R.id.online_hotel_tv_created, hotel.created_at);
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * TitleBar.setup was given this activity as listener, so toolbar clicks arrive here and only
     * the left icon acts.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.boling.enterprisehouse100.R.id.toolbar_iv_left) {
            finish();
        }
    }
}
