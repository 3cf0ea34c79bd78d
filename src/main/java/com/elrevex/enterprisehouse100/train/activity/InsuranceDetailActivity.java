/*
 * Shows a read-only detail screen for one train ticket insurance. onCreate reads the Insurance
 * object from the starting intent and writes its name, merchant, state, price, quota and bill
 * number into fixed text views. The title bar's back icon closes the screen.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.train.bean.creat.Insurance;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 功能：保险详情. Shows the insurance of one ticket, passed as extra "TrainInsurance".
 */
public class InsuranceDetailActivity extends BaseActivity {

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_detail);
        titleBar = new TitleBar(this);
        titleBar.setTitle("保险详情", this);

        // The extra is read before any view is filled, so the starting screen must put it, and the
        // cast requires it to be an Insurance.
        Insurance insurance = (Insurance) getIntent().getExtras().get("TrainInsurance");
        ((TextView) findViewById(R.id.insurance_detail_tv_name)).setText(insurance.insure_name);
        ((TextView) findViewById(R.id.insurance_detail_tv_merchant)).setText(insurance.merchant_name);
        ((TextView) findViewById(R.id.insurance_detail_tv_state)).setText(insurance.state_name);
        ((TextView) findViewById(R.id.insurance_detail_tv_price)).setText("¥ " + StringUtil.formatTwoDecimals(insurance.price));
        ((TextView) findViewById(R.id.insurance_detail_tv_quota)).setText("¥ " + StringUtil.formatTwoDecimals(insurance.quota));
        ((TextView) findViewById(R.id.insurance_detail_tv_bill_no)).setText(insurance.bill_no);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back icon is handled, and any other click does nothing.
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }
}
