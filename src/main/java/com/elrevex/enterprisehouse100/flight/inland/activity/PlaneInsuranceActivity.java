/*
 * Lists insurance options passed in through the intent and returns them when the user confirms.
 * The adapter gets the list and a flag for whether options start checked. The right title-bar
 * button sends the list back with RESULT_OK, and the back icon closes without a result.
 * openInsuranceWeb opens the details page for one option in the in-app web screen.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneInsuranceAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;

public class PlaneInsuranceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The list read from the extra is the same object given to the adapter and returned in the
     * result.
     */
    private ArrayList<PlaneInsurance> insurances;
    private ListView insuranceListView;
    /**
     * False when the caller sent no "isDefault" extra.
     */
    private boolean defaultChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_insurance);

        new TitleBar(this).setTitleAndButtons("选择保险", R.mipmap.icon_back, this, "确定", this);

        defaultChecked = getIntent().getBooleanExtra("isDefault", false);
        // Assumes the intent carries extras. The raw ArrayList cast trusts that the value under
        // "PlaneInsurance" holds PlaneInsurance items.
        insurances = (ArrayList) getIntent().getExtras().get("PlaneInsurance");
        insuranceListView = (ListView) findViewById(R.id.train_insurance_lv);
        insuranceListView.setAdapter(new PlaneInsuranceAdapter(this, insurances, defaultChecked));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                // setResult is not called here, so the caller receives RESULT_CANCELED.
                finish();
                break;
            case R.id.toolbar_tv_right:
                Intent intent = new Intent();
                // Returned under "planeInsurance", a different key from the "PlaneInsurance" one
                // read in onCreate.
                intent.putExtra("planeInsurance", insurances);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    public void openInsuranceWeb(PlaneInsurance planeInsurance){
        Intent intent = new Intent(context, MyWebActivity.class);
        intent.putExtra("hasTitle", true);
        intent.putExtra("canZoom", true);
        intent.putExtra("zoom", 130);
        intent.putExtra("title", "保险详情");
        // The page is chosen by the option's id, for example ApiUrls.HOST +
        // "front/insurances/yis/12" for id 12.
        intent.putExtra("url", ApiUrls.HOST + "front/insurances/yis/" + planeInsurance.id);
        startActivity(intent);
    }

}
