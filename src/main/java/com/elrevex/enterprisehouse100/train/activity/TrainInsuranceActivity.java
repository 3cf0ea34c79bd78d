/*
 * Lets the user pick one insurance plan from a list passed in through the intent, and returns the
 * chosen index to the caller. onCreate builds an InsuranceAdapter from the list and the initially
 * selected position. The right-hand "确定" button returns adapter.selectedIndex as "position" with
 * RESULT_OK. The back icon finishes without a result, so the caller gets RESULT_CANCELED.
 * openInsurance opens a web page with the details of one plan.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.train.adapter.InsuranceAdapter;
import com.elrevex.enterprisehouse100.train.bean.TrainInsurance;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;

/**
 * 火车险种
 */

public class TrainInsuranceActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<TrainInsurance> insurances;
    private ListView insuranceList;
    private InsuranceAdapter adapter;
    private TitleBar loadingDialog;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_insurance);
        loadingDialog = new TitleBar(this);
        loadingDialog.initTitleWithRight("选择保险", R.mipmap.icon_back, this, "确定", this);
        // Defaults to 0 when the extra is missing, so the first plan starts selected.
        position = getIntent().getIntExtra("position", 0);
        // This is an unchecked cast of a raw ArrayList; the caller must put a list of
        // TrainInsurance under this key.
        insurances = (ArrayList) getIntent().getExtras().get("TrainInsurance");
        insuranceList = (ListView) findViewById(R.id.train_insurance_lv);
        adapter = new InsuranceAdapter(this, insurances, position);
        insuranceList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_tv_right:
                Intent intent = new Intent();
                // The index is read from the adapter at confirm time, so whatever selection the
                // adapter last recorded is returned.
                intent.putExtra("position", adapter.selectedIndex);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    public void openInsurance(TrainInsurance insurance) {
        Intent intent = new Intent(context, MyWebActivity.class);
        intent.putExtra("hasTitle", true);
        intent.putExtra("title", "保险详情");
        // The detail page URL is HOST followed by a fixed path and the plan's id.
        intent.putExtra("url", ApiUrls.HOST + "front/insurances/trains/" + insurance.id);
        startActivity(intent);
    }
}
