/*
 * Shows the price breakdown of one train order passed in the "TrainOrderList" extra, filled once
 * when the activity is created. bindPrices reads order_type: 0 and 2 sum every ticket price, 2
 * also shows a per-ticket fee row, and any other value shows the old price and change charge from
 * the first ticket. Insurance comes from the first ticket, and the coupon row is hidden only for
 * type 1. The total row shows the order's amount rather than a sum of the rows above it.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.util.StringUtil;

public class TrainPayTipActivity extends BaseActivity implements View.OnClickListener {

    private TextView ticketPriceText;
    private TextView insurancePriceText;
    private TextView insuranceNameText;

    private TextView robPriceText;
    private View robLayout;

    private View welfareLayout;
    private TextView welfarePriceText;
    private TextView welfareNameText;

    private View oldPriceLayout;
    private TextView oldPriceText;
    private View chargeLayout;
    private TextView chargePriceText;

    private TextView totalPriceText;

    private ImageView closeIcon;

    private TrainOrderList trainOrder;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_pay_tip);
        // The launching intent must carry the order under "TrainOrderList", with at least one
        // ticket, because bindPrices reads tickets.get(0).
        trainOrder = (TrainOrderList) getIntent().getExtras().get("TrainOrderList");
        // initViews runs first because bindPrices writes into the views it looks up.
        initViews();
        bindPrices();
    }

    /**
     * For types 0 and 2 the ticket row is the sum of all ticket prices, so tickets of 100.5 and 80
     * give 180.5 before formatting.
     */
    private void bindPrices() {
        double totalPrice = 0;
        if (trainOrder.service_order.order_type == 0) {//常规
            totalPrice = 0;
            for (int i = 0; i < trainOrder.service_order.tickets.size(); i++) {
                totalPrice += trainOrder.service_order.tickets.get(i).price;
            }
        } else if (trainOrder.service_order.order_type == 2) {//抢单
            totalPrice = 0;
            for (int i = 0; i < trainOrder.service_order.tickets.size(); i++) {
                totalPrice += trainOrder.service_order.tickets.get(i).price;
            }
            robLayout.setVisibility(View.VISIBLE);
            // The grab fee is 30 per ticket, for example 3 tickets give "¥ 90"; it is not added
            // into totalPrice.
            robPriceText.setText("¥ " + (30 * trainOrder.service_order.tickets.size()));
        } else {//改签
            // Any type other than 0 or 2 lands here; it needs origin_ticket on the first ticket,
            // and the ticket row shows only that ticket's price.
            oldPriceLayout.setVisibility(View.VISIBLE);
            chargeLayout.setVisibility(View.VISIBLE);

            oldPriceText.setText("¥ " + StringUtil.formatTwoDecimals(trainOrder.service_order.tickets.get(0).origin_ticket.price));
            chargePriceText.setText("¥ " + StringUtil.formatTwoDecimals(trainOrder.service_order.change_service_charge));
            totalPrice = trainOrder.service_order.tickets.get(0).price;
        }

        ticketPriceText.setText("¥ " + StringUtil.formatTwoDecimals(totalPrice));
        // Insurance is read from the first ticket only; its price is followed by " X n" when there
        // are several tickets, so 3 tickets add " X 3".
        if (trainOrder.service_order.tickets.get(0).insurance == null) {
            insuranceNameText.setText("未选择保险");
            insurancePriceText.setVisibility(View.GONE);
        } else {
            insuranceNameText.setText(trainOrder.service_order.tickets.get(0).insurance.insure_name);
            insurancePriceText.setText("¥ " + StringUtil.formatTwoDecimals(trainOrder.service_order.tickets.get(0).insurance.price)
                    + (trainOrder.service_order.tickets.size() == 1 ? "" : " X " + trainOrder.service_order.tickets.size()));
        }
        // Only type 1 hides the coupon row, so types other than 0, 1 and 2 show it even though
        // they took the branch above.
        if (trainOrder.service_order.order_type == 1) {//改签
            welfareLayout.setVisibility(View.GONE);
        } else {
            welfareLayout.setVisibility(View.VISIBLE);
            // Without a coupon name the price text is hidden and a placeholder is shown instead.
            if (StringUtil.isNotEmpty(trainOrder.coupon_name)) {
                welfareNameText.setText("¥ " + trainOrder.coupon_name);
                welfarePriceText.setText("¥ " + StringUtil.formatTwoDecimals(trainOrder.coupon_amount));
            } else {
                welfareNameText.setText("未选择福利券");
                welfarePriceText.setVisibility(View.GONE);
            }
        }

        // Taken from the order's amount, so it may differ from the rows shown above.
        totalPriceText.setText("¥ " + StringUtil.formatTwoDecimals(trainOrder.amount));
    }

    private void initViews() {
        ticketPriceText = (TextView) findViewById(R.id.train_pay_tip_tv_ticket_price);
        oldPriceLayout = findViewById(R.id.train_pay_tip_rl_old_price);
        oldPriceText = (TextView) findViewById(R.id.train_pay_tip_tv_old_price);
        insurancePriceText = (TextView) findViewById(R.id.train_pay_tip_tv_insurance_price);
        insuranceNameText = (TextView) findViewById(R.id.train_pay_tip_tv_insurance_name);

        robLayout = findViewById(R.id.train_pay_tip_rl_rob);
        robPriceText = (TextView) findViewById(R.id.train_pay_tip_tv_rob_price);

        welfareLayout = findViewById(R.id.train_pay_tip_rl_welfare);
        welfarePriceText = (TextView) findViewById(R.id.train_pay_tip_tv_welfare_price);
        welfareNameText = (TextView) findViewById(R.id.train_pay_tip_tv_welfare_name);
        chargeLayout = findViewById(R.id.train_pay_tip_rl_charge);
        chargePriceText = (TextView) findViewById(R.id.train_pay_tip_tv_charge_price);

        totalPriceText = (TextView) findViewById(R.id.train_pay_tip_tv_total_price);
        closeIcon = (ImageView) findViewById(R.id.train_pay_tip_iv_close);

        closeIcon.setOnClickListener(this);
    }

    /**
     * The close icon is the only registered click; it finishes the screen.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.train_pay_tip_iv_close:
                finish();
                break;
        }

    }
}
