/*
 * Menu screen for saved information: one row opens the common-address list, another opens the
 * frequent passenger list, and the title bar's left icon closes the screen. Every click goes
 * through the single onClick switch, and the title bar is given this activity in init.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.jd.jd_address.CommonAddressActivity;
import com.elrevex.enterprisehouse100.unified.personal.PersonalListActivity;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * Implements the click listener itself so the two layout rows and the title bar share one handler.
 */
public class FrequentlyUseActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout passengerInfoLayout;
    private RelativeLayout addressManagerLayout;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequently_use);
        initViews();
    }
    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.init("常用信息", this);
        passengerInfoLayout = (RelativeLayout) findViewById(R.id.rl_passenger_info);
        addressManagerLayout = (RelativeLayout) findViewById(R.id.rl_address_manager);
        passengerInfoLayout.setOnClickListener(this);
        addressManagerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_address_manager://常用地址
                // This case passes the base activity's context field while the next case passes
                // this; either way the new screen opens on top of this one, which stays in the
                // back stack.
                startActivity(new Intent(context, CommonAddressActivity.class));
                break;
            case R.id.rl_passenger_info://常用乘机人
                startActivity(new Intent(this, PersonalListActivity.class));
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;

        }
    }

}
