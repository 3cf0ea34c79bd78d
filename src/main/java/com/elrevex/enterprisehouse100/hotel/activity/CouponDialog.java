/*
 * Shows a centred pop-up for a cash coupon, with the city, the minimum spend and the coupon
 * amount. The three values come in through the constructor, and onCreate then sizes the window,
 * looks up the views and fills them in, in that order. The dialog can only be closed by its two
 * buttons. One button just closes it. The other closes it and asks the hosting activity to open
 * the voucher screen.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.HotelComRule;
import com.elrevex.enterprisehouse100.util.StringUtil;

/**
 * Des:代金券弹出框
 */

public class CouponDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for display metrics and, on the buy button, cast to HotelOrderInfoActivity, so the
     * dialog must be created from that activity.
     */
    private Context context;
    private String city;
    /**
     * Read only in fillData; it must not be null, since its limit_price and coupon_amount are read
     * with no check.
     */
    private HotelComRule rule;
    private TextView cityText, limitText, amountText, backView;
    private View buyView;

    public CouponDialog(Context context, String city, HotelComRule rule) {
        super(context, R.style.dialog);
        this.context = context;
        this.city = city;
        this.rule = rule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, or findViewById would find nothing.
        setContentView(R.layout.dialog_cash_coupon);
        setupWindow();
        bindViews();
        fillData();
    }


    private void setupWindow() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setWindowAnimations(R.style.AnimBottom);
        // The dialog takes 90% of the screen width, truncated to an int; for example a
        // 1080-pixel-wide screen gives 972 pixels.
        lp.width = (int) (screenWidth * 0.9f);
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
        // With both flags off, neither the back key nor a touch outside closes the dialog, so only
        // the two buttons below can dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void bindViews() {
        cityText = (TextView) findViewById(R.id.cash_coupon_tv_city);
        limitText = (TextView) findViewById(R.id.cash_coupon_tv_limit);
        amountText = (TextView) findViewById(R.id.cash_coupon_tv_amount);
        buyView = findViewById(R.id.cash_coupon_rl_buy);
        backView = (TextView) findViewById(R.id.cash_coupon_tv_back);
        buyView.setOnClickListener(this);
        backView.setOnClickListener(this);

    }

    private void fillData() {
        cityText.setText(city);
        // Both amounts get a "¥ " prefix in front of whatever StringUtil.formatTwoDecimals
        // returns.
        limitText.setText("¥ " + StringUtil.formatTwoDecimals(rule.limit_price));
        amountText.setText("¥ " + StringUtil.formatTwoDecimals(rule.coupon_amount));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The buy button dismisses first and then calls openVouchers on the hosting
            // HotelOrderInfoActivity.
            case R.id.cash_coupon_rl_buy:
                dismiss();
                ((HotelOrderInfoActivity) context).openVouchers();
                break;
            case R.id.cash_coupon_tv_back:
                dismiss();
                break;
        }

    }
}
