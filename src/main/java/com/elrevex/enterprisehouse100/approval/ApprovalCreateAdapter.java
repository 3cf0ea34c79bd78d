/*
 * Shows a list of trip and purchase requests, one ApprovalCreateBean per row, in a single shared
 * row layout whose fields change with each bean's order_type. getView reuses row views through a
 * ViewHolder and then calls three binders in turn. bindVisibility shows or hides the address and
 * end-time parts. bindTexts fills in the texts, sets each bean's checkNull flag and styles the
 * bottom button. bindClickListeners sends taps back to the host activity. createMode chooses
 * between editing, where taps open pickers or delete a row, and a read-only view whose button
 * passes the row's bean to ApprovalDetailActivity.setCreateBean.
 */
package com.elrevex.enterprisehouse100.approval;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请单填写适配器
 */

public class ApprovalCreateAdapter extends BaseAdapter {


    // 数据
    public List<ApprovalCreateBean> items = new ArrayList<>();
    // 是否为创建模式
    public boolean createMode;
    private LayoutInflater inflater; // 填充器
    /**
     * Click handlers cast this to ApprovalCreateActivity in create mode and to
     * ApprovalDetailActivity otherwise, so the adapter must be built with the matching activity or
     * a tap will fail with a cast error.
     */
    private Context context;


    // 构造
    public ApprovalCreateAdapter(Context context, List<ApprovalCreateBean> items, boolean createMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context); // 填充器
        // The adapter keeps the caller's list itself, not a copy. Beans the caller adds or removes
        // appear here after notifyDataSetChanged, and checkNull written during binding is visible
        // to the caller.
        this.items = items;
        // Read again on every bind, so this one flag decides the labels, the date format and the
        // listeners of every row.
        this.createMode = createMode;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id shifts when a bean before it is removed.
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        // 持有者
        ViewHolder holder = null;
        // Inflates only when the list has no recycled row to offer. A recycled row carries its
        // ViewHolder in its tag, so the findViewById lookups run once per row view, not once per
        // bind.
        if (convertView == null) {
            // Inflated with a null parent, so the layout parameters on the XML root are not
            // resolved against the ListView.
            convertView = inflater.inflate(R.layout.item_lv_approval_create, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 数据
        final ApprovalCreateBean item = items.get(position);

        // All three binders run on every call because a recycled row still shows the previous
        // bean's visibility, texts and listeners, and these must be overwritten for the current
        // bean.
        bindVisibility(item, holder);
        bindTexts(item, holder);
        bindClickListeners(position, holder);

        return convertView;
    }

    // 绑定点击监听
    private void bindClickListeners(final int position, ViewHolder holder) {
        // In create mode each field reports this row's position to the activity. The flag is true
        // for the start side (the from place, the start date) and false for the end side, so one
        // picker method serves both.
        if (createMode) {
            // 出发地
            holder.fromText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ApprovalCreateActivity) context).openCityPicker(position, true);
                }
            });
            // 目的地
            holder.arriveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ApprovalCreateActivity) context).openCityPicker(position, false);
                }
            });
            // 开始
            holder.startText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ApprovalCreateActivity) context).openDatePicker(position, true);
                }
            });
            // 结束
            holder.endText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ApprovalCreateActivity) context).openDatePicker(position, false);
                }
            });
            // 删除
            holder.bookButton.setOnClickListener(new View.OnClickListener() {
                // The row's position is captured when the row is bound; because listeners are set
                // again on each bind, a recycled row always reports its current position.
                @Override
                public void onClick(View v) {
                    ((ApprovalCreateActivity) context).removeBean(position);
                }
            });
        } else {
            // Outside create mode only the bottom button reacts, passing this row's bean on.
            // bindTexts disables that button when the bean's can_use is false, so no tap arrives
            // for an unusable bean.
            holder.bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ApprovalDetailActivity) context).setCreateBean(items.get(position));
                }
            });
        }
    }

    /**
     * 绑定文字
     */
    private void bindTexts(ApprovalCreateBean item, ViewHolder holder) {
        // 打车--taxi
        if ("taxi".equals(item.order_type)) {
            // Each branch fills only the fields that its type shows and puts a hint word in place
            // of any empty value. Fields that a type does not use are left as the recycled row had
            // them and are hidden by bindVisibility.
            holder.fromText.setText(StringUtil.isEmpty(item.taxi_coutry) ? "城市" : item.taxi_coutry );
            holder.startText.setText(StringUtil.isEmpty(item.begin_at) ? "开始日期" : formatDate(item.begin_at));
            holder.endText.setText(StringUtil.isEmpty(item.end_at) ? "结束日期" : formatDate(item.end_at));
            // checkNull is set as a side effect of binding: true when any field that this type
            // needs is empty. For taxi the needed fields are the city, begin_at and end_at. The
            // flag is only as current as the row's last bind.
            if(StringUtil.isNotEmpty(item.taxi_coutry)
                    && StringUtil.isNotEmpty(item.begin_at)
                    && StringUtil.isNotEmpty(item.end_at)){
                item.checkNull =false;
            }else{
                item.checkNull =true;
            }
        }
        // 用车--car
        else if ("car".equals(item.order_type)) {
            holder.fromText.setText(StringUtil.isEmpty(item.car_place) ? "城市" : item.car_place );
            holder.startText.setText(StringUtil.isEmpty(item.begin_at) ? "开始日期" : formatDate(item.begin_at));
            holder.endText.setText(StringUtil.isEmpty(item.end_at) ? "结束日期" : formatDate(item.end_at));
            if(StringUtil.isNotEmpty(item.car_place)
                    && StringUtil.isNotEmpty(item.begin_at)
                    && StringUtil.isNotEmpty(item.end_at)){
                item.checkNull =false;
            }else{
                item.checkNull =true;
            }
        }
        // 火车票 --huochepiao
        else if ("huochepiao".equals(item.order_type)) {
            // Trains have no end time, so only departure place, arrival place and begin_at are
            // checked. For example, an empty train_end_place shows the hint and sets checkNull to
            // true even when the other two are filled.
            holder.fromText.setText(StringUtil.isEmpty(item.train_begin_place) ? "出发地" : item.train_begin_place);
            holder.arriveText.setText(StringUtil.isEmpty(item.train_end_place) ? "目的地" : item.train_end_place);
            holder.startText.setText(StringUtil.isEmpty(item.begin_at) ? "出发时间" : formatDate(item.begin_at));
            if(StringUtil.isNotEmpty(item.train_begin_place)
                    && StringUtil.isNotEmpty(item.train_end_place)
                    && StringUtil.isNotEmpty(item.begin_at)){
                item.checkNull =false;
            }else{
                item.checkNull =true;
            }
        }
        // 飞机票 --jipiao
        else if ("jipiao".equals(item.order_type)) {
            holder.fromText.setText(StringUtil.isEmpty(item.fly_begin_place) ? "出发地" : item.fly_begin_place);
            holder.arriveText.setText(StringUtil.isEmpty(item.fly_end_place) ? "目的地" : item.fly_end_place);
            holder.startText.setText(StringUtil.isEmpty(item.begin_at) ? "出发时间" : formatDate(item.begin_at));
            if(StringUtil.isNotEmpty(item.fly_begin_place)
                    && StringUtil.isNotEmpty(item.fly_end_place)
                    && StringUtil.isNotEmpty(item.begin_at)){
                item.checkNull =false;
            }else{
                item.checkNull =true;
            }
        }
        // 国际机票 --inter_flight
        else if ("inter_flight".equals(item.order_type)) {
            holder.fromText.setText(StringUtil.isEmpty(item.inter_fly_begin_place) ? "出发地" : item.inter_fly_begin_place);
            holder.arriveText.setText(StringUtil.isEmpty(item.inter_fly_end_place) ? "目的地" : item.inter_fly_end_place);
            holder.startText.setText(StringUtil.isEmpty(item.begin_at) ? "出发时间" : formatDate(item.begin_at));
            // endText is filled for both trip types, but bindVisibility hides it for one-way
            // trips.
            holder.endText.setText(StringUtil.isEmpty(item.end_at) ? "到达时间" : formatDate(item.end_at));
            // 单程
            if (item.inter_fly_trip_type == 0) {
                if(StringUtil.isNotEmpty(item.inter_fly_begin_place)
                        && StringUtil.isNotEmpty(item.inter_fly_end_place)
                        && StringUtil.isNotEmpty(item.begin_at)){
                    item.checkNull =false;
                }else{
                    item.checkNull =true;
                }
            }
            // 往返
            else {
                if(StringUtil.isNotEmpty(item.inter_fly_begin_place)
                        && StringUtil.isNotEmpty(item.inter_fly_end_place)
                        && StringUtil.isNotEmpty(item.begin_at)
                        && StringUtil.isNotEmpty(item.end_at)){
                    item.checkNull =false;
                }else{
                    item.checkNull =true;
                }
            }
        }
        // 汽车票--bus
        else if ("bus".equals(item.order_type)) {
            holder.fromText.setText(StringUtil.isEmpty(item.bus_begin_place) ? "出发地" : item.bus_begin_place);
            holder.arriveText.setText(StringUtil.isEmpty(item.bus_end_place) ? "目的地" : item.bus_end_place);
            holder.startText.setText(StringUtil.isEmpty(item.begin_at) ? "出发时间" : formatDate(item.begin_at));
            if(StringUtil.isNotEmpty(item.bus_begin_place)
                    && StringUtil.isNotEmpty(item.bus_end_place)
                    && StringUtil.isNotEmpty(item.begin_at)){
                item.checkNull =false;
            }else{
                item.checkNull =true;
            }
        }
        // 住宿--hotel
        else if ("hotel".equals(item.order_type)) {
            // Hotel rows use one place and a check-in/check-out pair, with hints to match.
            holder.fromText.setText(StringUtil.isEmpty(item.hotel_place) ? "目的地" : item.hotel_place);
            holder.startText.setText(StringUtil.isEmpty(item.begin_at) ? "入住时间" : formatDate(item.begin_at));
            holder.endText.setText(StringUtil.isEmpty(item.end_at) ? "离店时间" : formatDate(item.end_at));
            if(StringUtil.isNotEmpty(item.hotel_place)
                    && StringUtil.isNotEmpty(item.begin_at)
                    && StringUtil.isNotEmpty(item.end_at)){
                item.checkNull =false;
            }else{
                item.checkNull =true;
            }
        }
        // 京东
        else if ("jd".equals(item.order_type)) {
            // jd and express rows have no place field, so the two dates alone decide checkNull.
            holder.startText.setText(StringUtil.isEmpty(item.begin_at) ? "开始日期" : formatDate(item.begin_at));
            holder.endText.setText(StringUtil.isEmpty(item.end_at) ? "结束日期" : formatDate(item.end_at));
            if(StringUtil.isNotEmpty(item.begin_at)
                    && StringUtil.isNotEmpty(item.end_at)){
                item.checkNull =false;
            }else{
                item.checkNull =true;
            }
        }
        // 快递
        else if ("express".equals(item.order_type)) {
            holder.startText.setText(StringUtil.isEmpty(item.begin_at) ? "开始日期" : formatDate(item.begin_at));
            holder.endText.setText(StringUtil.isEmpty(item.end_at) ? "结束日期" : formatDate(item.end_at));
            if(StringUtil.isNotEmpty(item.begin_at)
                    && StringUtil.isNotEmpty(item.end_at)){
                item.checkNull =false;
            }else{
                item.checkNull =true;
            }
        }
        // 底部按钮
        if (createMode) {
            // A lone row gets no delete button, so the last remaining row cannot be removed from
            // here. With two or more rows, every row shows a red delete button.
            if (items.size() == 1) {
                holder.bookButton.setVisibility(View.GONE);
            } else {
                holder.bookButton.setText("删除");
                holder.bookButton.setBackgroundColor(ContextCompat.getColor(context, R.color.background_red));
                holder.bookButton.setVisibility(View.VISIBLE);
            }

        } else {
            // Read-only mode labels the button by type: taxi and car share one label, the four
            // ticket types share another, and hotel, jd and express each have their own.
            if ("taxi".equals(item.order_type)) {
                holder.bookButton.setText("去用车");
            } else if ("car".equals(item.order_type)) {
                holder.bookButton.setText("去用车");
            } else if ("huochepiao".equals(item.order_type)) {
                holder.bookButton.setText("去订票");
            } else if("jipiao".equals(item.order_type)) {
                holder.bookButton.setText("去订票");
            } else if("inter_flight".equals(item.order_type)) {
                holder.bookButton.setText("去订票");
            } else if("bus".equals(item.order_type)) {
                holder.bookButton.setText("去订票");
            } else if("hotel".equals(item.order_type)) {
                holder.bookButton.setText("去预订");
            } else if("jd".equals(item.order_type)) {
                holder.bookButton.setText("去采购");
            } else if("express".equals(item.order_type)) {
                holder.bookButton.setText("去寄件");
            }

            // can_use both enables the button and chooses blue or gray, so its look matches
            // whether it accepts taps.
            if (item.can_use) {
                holder.bookButton.setEnabled(true);
                holder.bookButton.setBackgroundColor(context.getResources().getColor(R.color.button_normal_blue));
            } else {
                holder.bookButton.setEnabled(false);
                holder.bookButton.setBackgroundColor(context.getResources().getColor(R.color.button_unable_gray));
            }
        }
    }

    // 转换日期
    private String formatDate(String origin) {
        // In create mode the value is shown exactly as stored. Otherwise a server value in
        // yyyy-MM-dd HH:mm:ss form is cut down to yyyy-MM-dd, which drops the time of day.
        return createMode ? origin : DateTimeUtil.convertDateFormat(origin, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    /**
     * 绑定隐藏
     */
    private void bindVisibility(ApprovalCreateBean item, ViewHolder holder) {
        // 京东、快递：隐藏地址栏，显示结束时间
        if ("jd".equals(item.order_type) || "express".equals(item.order_type)) {
            // jd and express rows show only the date pair: the whole address block and its divider
            // are hidden.
            holder.addressLayout.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
            holder.endText.setVisibility(View.VISIBLE);
            holder.timeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.fromText.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
            // Point-to-point types show both places and only a start time.
            if ("huochepiao".equals(item.order_type)
                    || "jipiao".equals(item.order_type)
                    || "bus".equals(item.order_type)) {
                holder.arriveText.setVisibility(View.VISIBLE);
                holder.addressIcon.setVisibility(View.VISIBLE);
                holder.endText.setVisibility(View.GONE);
                holder.timeIcon.setVisibility(View.GONE);
            } else if ("taxi".equals(item.order_type)
                    || "car".equals(item.order_type)
                    || "hotel".equals(item.order_type)) {
                // Single-place types hide the arrival field and show both dates.
                holder.arriveText.setVisibility(View.GONE);
                holder.addressIcon.setVisibility(View.GONE);
                holder.endText.setVisibility(View.VISIBLE);
                holder.timeIcon.setVisibility(View.VISIBLE);
            } else if ("inter_flight".equals(item.order_type)) {
                holder.arriveText.setVisibility(View.VISIBLE);
                holder.addressIcon.setVisibility(View.VISIBLE);
                // One-way international flights (trip type 0) hide the end time, which matches the
                // three-field check in bindTexts.
                if(item.inter_fly_trip_type ==0) {
                    holder.endText.setVisibility(View.GONE);
                    holder.timeIcon.setVisibility(View.GONE);
                }else{
                    holder.endText.setVisibility(View.VISIBLE);
                    holder.timeIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // 持有者
    class ViewHolder {
        private View addressLayout;
        private TextView fromText;
        private TextView arriveText;
        private ImageView addressIcon;
        private TextView startText;
        private TextView endText;
        private ImageView timeIcon;
        private TextBorderView bookButton;
        private View lineView;

        /**
         * Looks up every child view once for each inflated row; later binds reuse these references
         * through the row's tag.
         */
        public ViewHolder(View rootView) {
            addressLayout = rootView.findViewById(R.id.approval_create_ll_address);
            fromText = (TextView) rootView.findViewById(R.id.approval_create_tv_from);
            arriveText = (TextView) rootView.findViewById(R.id.approval_create_tv_arrive);
            addressIcon = (ImageView) rootView.findViewById(R.id.approval_create_iv_address);
            startText = (TextView) rootView.findViewById(R.id.approval_create_tv_start);
            endText = (TextView) rootView.findViewById(R.id.approval_create_tv_end);
            timeIcon = (ImageView) rootView.findViewById(R.id.approval_create_iv_time);
            bookButton = (TextBorderView) rootView.findViewById(R.id.approval_create_tv_book);
            lineView = rootView.findViewById(R.id.approval_create_v_line);
        }
    }

}
