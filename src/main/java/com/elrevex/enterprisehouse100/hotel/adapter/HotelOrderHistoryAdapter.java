/*
 * Renders hotel booking history rows, each with an image, hotel name, a rating-and-category line,
 * payment label, date range, status label and nights count. getView recycles rows through a holder
 * stored as the view tag and rebinds every field on each call. Coded values are turned into
 * display text through getRoomCategoryText and getOrderStatusText, and the nights count is derived
 * from the arrival and departure dates.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfo;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 酒店预订历史列表适配器
 */

public class HotelOrderHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The field is public and read live by getCount, getItem and getView, so whoever changes it
     * must call notifyDataSetChanged to redraw the list.
     */
    public List<HotelOrderInfo> orders;

    /**
     * Caching is off in memory and on disk, so every bind fetches the image again, with ic_default
     * shown while loading, on failure and for an empty URI.
     */
    private DisplayImageOptions displayOptions;

    public HotelOrderHistoryAdapter(Context context, List<HotelOrderInfo> orders) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;

        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default)
                .showImageOnFail(R.mipmap.ic_default)
                .showImageForEmptyUri(R.mipmap.ic_default)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                // 设置图片的解码类型
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderHistoryViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_hotel_order_history_list, null);
            viewHolder = new OrderHistoryViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderHistoryViewHolder) convertView.getTag();
        }

        HotelOrderInfo historyBean = orders.get(position);

        ImageLoader.getInstance().displayImage(historyBean.image, viewHolder.picture, displayOptions);

        viewHolder.nameText.setText(historyBean.hotel_name);
        // The score is multiplied by 20 to give a percentage, so a score of 4.5 shows as
        // "90.0%好评", and the double concatenation keeps the ".0". The category text follows after
        // two spaces and is empty for an unknown code.
        viewHolder.infoText.setText((historyBean.hotel_comment_score * 20.0) + "%好评" + "  " + getRoomCategoryText(historyBean.hotel_category));

        // Calling equals on the constant keeps a null pay_type from throwing. Any value other than
        // the two known codes is shown as it is.
        if ("alipay".equals(historyBean.pay_type)) {
            viewHolder.payTypeText.setText("个人支付");
        } else if ("wechat".equals(historyBean.pay_type)) {
            viewHolder.payTypeText.setText("微信支付");
        } else {
            viewHolder.payTypeText.setText(historyBean.pay_type);
        }


        // Null or empty dates become empty strings, so when both are missing the range shows just
        // "-".
        String arrivalDate = StringUtil.isEmpty(historyBean.hotel_arrival_date) ? "" : historyBean.hotel_arrival_date;
        String departureDate = StringUtil.isEmpty(historyBean.hotel_departure_date) ? "" : historyBean.hotel_departure_date;
        String time = arrivalDate + "-" + departureDate;
        viewHolder.timeText.setText(time);
        viewHolder.statusView.setText(getOrderStatusText(historyBean.orderStatus));
        CalendarDate departure_date = CalendarDate.parseDate(historyBean.hotel_departure_date);
        CalendarDate arrival_date = CalendarDate.parseDate(historyBean.hotel_arrival_date);

        // Defaults to 1 and stays at 1 if either date fails to parse with the pattern below.
        int days = 1;
        if (departure_date != null && arrival_date != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                // Both dates are parsed to local midnight and the gap is divided down to whole
                // days. For example, a departure three days after arrival gives 259200000 ms,
                // which becomes 3. Integer division truncates any remainder.
                long stayCheckOutDate = format.parse(arrival_date.year_month_day).getTime();
                long lastCheckOutDate = format.parse(departure_date.year_month_day).getTime();
                //得出两个时间的时间差，并且让时间差的格式为天
                long testDays = (lastCheckOutDate - stayCheckOutDate) / 1000 / 60 / 60 / 24;
                days = (int) testDays;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The nights text is written only when both dates were parsed, and otherwise it is
            // cleared so a recycled row does not keep an old count.
            viewHolder.stayNightsText.setText("住" + days + "晚");
        } else {
            viewHolder.stayNightsText.setText("");
        }
        viewHolder.amountText.setText(historyBean.price);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    class OrderHistoryViewHolder {
        private ImageView picture;
        private TextView nameText, infoText, payTypeText, timeText, stayNightsText, amountText;
        private TextBorderView statusView;

        public OrderHistoryViewHolder(View view) {
            picture = (ImageView) view.findViewById(R.id.hotel_order_list_iv_pic);
            nameText = (TextView) view.findViewById(R.id.hotel_order_list_tv_name);
            infoText = (TextView) view.findViewById(R.id.hotel_order_list_tv_info);
            payTypeText = (TextView) view.findViewById(R.id.hotel_order_list_tv_pay_type);
            timeText = (TextView) view.findViewById(R.id.hotel_order_list_tv_time);
            stayNightsText = (TextView) view.findViewById(R.id.hotel_order_list_tv_pass);
            amountText = (TextView) view.findViewById(R.id.hotel_order_list_tv_amount);
            statusView = (TextBorderView) view.findViewById(R.id.hotel_order_list_tv_status);
        }
    }

    /**
     * Maps the codes "1" to "5" to hotel grade labels, with "5" being the two-star/other group. A
     * null, empty or unlisted code returns an empty string.
     */
    private String getRoomCategoryText(String category) {
        String result = "";
        if (StringUtil.isEmpty(category)) {
            return result;
        }
        switch (category) {
            case "1":
                result = "经济型";
                break;
            case "2":
                result = "三星/舒适";
                break;
            case "3":
                result = "四星/高档";
                break;
            case "4":
                result = "五星/豪华";
                break;
            case "5":
                result = "二星/其他";
                break;
        }
        return result;
    }

    //待支付，待确认，待安排房间，预订成功，未入住，已入住，已离店，预订失败，预订取消。
    public String getOrderStatusText(String status) {
        String result = "";
        if (StringUtil.isEmpty(status)) {
            return result;
        }

        switch (status) {
            case "WAIT_PAY":
                result = "待支付";
                break;
            case "WAIT_CONFIRM":
                result = "待确认";
                break;
            case "WAIT_ARRANGE_ROOM":
                result = "待安排房间";
                break;
            case "WAIT_SHOW":
                result = "预订成功,待入住";
                break;
            case "CHECKED_IN":
                result = "已入住";
                break;
            case "CHECKED_OUT":
                result = "已离店";
                break;
            case "RESERVE_CANCELED":
                result = "预订取消";
                break;
            case "RESERVE_FAILED":
                result = "预订失败";
                break;
            case "NO_SHOW":
                result = "未入住";
                break;
        }

        return result;
    }
}
