/*
 * Binds the cabin price quotes for one flight to rows. Each row shows a price, cabin text, an
 * optional discount, seats left and a label badge, plus refund, baggage and booking actions.
 * setVendors swaps the list and refreshes at once, while setSimpleMode only sets a flag that the
 * next bind reads. Every action sends the row's vendor to the hosting PlaneDetailActivity, which
 * makes the request; this adapter only decides what each row shows.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneDetailActivity;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetailVendorBean;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

public class PlaneQuoteAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private boolean simpleMode;//true表示不显示折扣，舱位按舱位名称显示
    /**
     * The empty list set here is replaced by the constructor, so the list in use is always the one
     * passed in or later given to setVendors.
     */
    public List<PlaneDetailVendorBean> vendors = new ArrayList<>();

    public PlaneQuoteAdapter(Context context, List<PlaneDetailVendorBean> vendors) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.vendors = vendors;
    }

    /**
     * 设置舱位列表
     * @param vendors
     */
    public void setVendors(List<PlaneDetailVendorBean> vendors) {
        // Stores the caller's list itself, not a copy, then asks the attached list view to rebind
        // every row.
        this.vendors = vendors;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vendors.size();
    }

    @Override
    public Object getItem(int i) {
        return vendors.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        PlaneQuoteHolder mHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_flight_quote, null);
            mHolder = new PlaneQuoteHolder(view);
            view.setTag(mHolder);
        } else {
            mHolder = (PlaneQuoteHolder) view.getTag();
        }
        final PlaneDetailVendorBean vendor = vendors.get(position);
        // Simple mode hides the discount and always shows cabin_info, ignoring any price_text
        // label.
        if (simpleMode){
            mHolder.discountView.setVisibility(View.GONE);
            mHolder.cabinView.setText(vendor.cabin_info);
        }else {
            // The discount view is made visible first, so the branches below only have to hide it
            // or set its text.
            mHolder.discountView.setVisibility(View.VISIBLE);
            //label为空时显示舱位名称，否则显示label
            if (vendor.price_text == null || StringUtil.isEmpty(vendor.price_text.label)) {
                //如果为空，则按照舱位名称显示
                mHolder.cabinView.setText(vendor.cabin_info);
            } else {
                //不为空，按照文本显示
                mHolder.cabinView.setText(vendor.price_text.label);
            }
            //只有经济舱显示折扣
            if (StringUtil.isNotEmpty(vendor.discount)&&"经济舱".equals(vendor.cabin_info)){
                // The discount is parsed as a number, so a string that isn't numeric throws
                // NumberFormatException. A value of 10 or more hides the view. Below 10, "8"
                // becomes "8.0折" and "7.5" stays "7.5折".
                if (Double.valueOf(vendor.discount) >= 10){
                    mHolder.discountView.setVisibility(View.GONE);
                }else {
                    if (vendor.discount.contains(".")){
                        mHolder.discountView.setText(vendor.discount + "折");
                    }else {
                        mHolder.discountView.setText(vendor.discount + ".0折");
                    }
                }
            }else {
                mHolder.discountView.setVisibility(View.GONE);
            }
        }
        // A non-empty count shows as "剩N张"; for example "3" gives "剩3张". An empty count hides the
        // view, so a reused row never keeps an old count.
        if (StringUtil.isNotEmpty(vendor.cabinCount)){
            mHolder.ticketNumView.setVisibility(View.VISIBLE);
            mHolder.ticketNumView.setText("剩"+vendor.cabinCount+"张");
        }else {
            mHolder.ticketNumView.setVisibility(View.GONE);
        }

        //此判断 先null后label 表示如果price_text不等于null再判断label。
        if (vendor.price_text != null && StringUtil.isNotEmpty(vendor.price_text.label) &&
                "保障出行".equals(vendor.price_text.label)) {
            // Only the exact label "保障出行" gets the badge image; any other label still appears as
            // cabin text but has no image.
            mHolder.labelImage.setVisibility(View.VISIBLE);
            mHolder.labelImage.setImageResource(R.mipmap.flight_label_inexpensive);
        } else {
            mHolder.labelImage.setVisibility(View.GONE);
        }


        // The refund and baggage taps check the context type first, so in any other host these
        // taps do nothing.
        mHolder.refundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof PlaneDetailActivity) {
                    ((PlaneDetailActivity) context).requestRefundRule(vendor);
                }
            }
        });
        mHolder.baggageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof PlaneDetailActivity) {
                    ((PlaneDetailActivity) context).requestBaggageRule(vendor);
                }
            }
        });
        // The int cast drops any fractional part instead of rounding, so 899.9 shows as ￥899.
        mHolder.priceView.setText("￥"+(int)vendor.ry_price);
        mHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PlaneDetailActivity)context).requestBooking(vendor);
            }
        });

        return view;
    }

    /**
     * Only sets the flag; rows already on screen keep their look until the adapter rebinds them,
     * for example through setVendors.
     */
    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /**
     * Caches all child views of one quote row, found once when the row is inflated.
     */
    class PlaneQuoteHolder {

        private TextView priceView, discountView, refundView, ticketNumView,baggageView, cabinView;
        private TextBorderView confirmButton;
        private ImageView labelImage;

        public PlaneQuoteHolder(View view) {
            priceView = (TextView) view.findViewById(R.id.price);
            discountView = (TextView) view.findViewById(R.id.discount_cabin);
            refundView = (TextView) view.findViewById(R.id.refund_text);
            baggageView = (TextView) view.findViewById(R.id.baggage_text);
            labelImage = (ImageView) view.findViewById(R.id.label);
            cabinView = (TextView) view.findViewById(R.id.content_cabin);
            confirmButton = (TextBorderView) view.findViewById(R.id.comfirm_button);
            ticketNumView= (TextView) view.findViewById(R.id.ticket_num);
        }
    }

}
