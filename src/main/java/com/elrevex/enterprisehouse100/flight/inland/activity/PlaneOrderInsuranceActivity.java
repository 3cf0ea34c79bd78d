/*
 * Shows the insurance attached to an order, read-only, as either a domestic or an international
 * list. readIntentExtras must run before initViews, because the "intl_insurance" flag it reads
 * decides which list and which adapter initViews uses. Only the back icon is handled, and it
 * closes the screen.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.os.Bundle;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneInsuranceShowAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoInsurance;
import com.elrevex.enterprisehouse100.flight.international.adapter.InsuranceListAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightInfoInsuranceBean;
import com.elrevex.enterprisehouse100.view.MyListView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;

/**
 * Description: 订单保险  国内/国际保险Activity<br/>
 */

public class PlaneOrderInsuranceActivity extends BaseActivity {

    private MyListView listView;

    private TitleBar titleBar;

    /**
     * These start empty but readIntentExtras replaces them with the intent values, which are null
     * when a key is missing. Only the list matching intlInsurance is shown.
     */
    private ArrayList<PlaneInfoInsurance> insuranceList = new ArrayList<>();
    private ArrayList<FlightInfoInsuranceBean> intlInsuranceList = new ArrayList<>();

    private PlaneInsuranceShowAdapter insuranceAdapter;
    private InsuranceListAdapter intlInsuranceAdapter;

    /**
     * False unless the caller sets "intl_insurance".
     */
    private boolean intlInsurance = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_order_insurance);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras(){
        // Assumes the intent carries extras. The raw casts trust the list element types the caller
        // stored.
        insuranceList = (ArrayList) getIntent().getExtras().get("insurance_list");
        intlInsurance = getIntent().getBooleanExtra("intl_insurance", false);
        intlInsuranceList = (ArrayList) getIntent().getExtras().get("intl_insurance_list");
    }

    private void initViews(){
        titleBar = new TitleBar(PlaneOrderInsuranceActivity.this);
        titleBar.setTitleAndBack("保险详情", PlaneOrderInsuranceActivity.this);

        listView = (MyListView) findViewById(R.id.list_view);


        // Exactly one adapter is created. The other adapter field stays null.
        if (intlInsurance){
            intlInsuranceAdapter = new InsuranceListAdapter(PlaneOrderInsuranceActivity.this, intlInsuranceList);
            listView.setAdapter(intlInsuranceAdapter);
        }else {
            insuranceAdapter = new PlaneInsuranceShowAdapter(PlaneOrderInsuranceActivity.this, insuranceList);
            listView.setAdapter(insuranceAdapter);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back icon's id comes from a different R class than this file's own import.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }
}
