/*
 * Shows the fee-rule layout under the title 计费规则. TitleBar is given this activity as its click
 * listener, and the only click handled is the title bar's left icon, which closes the screen.
 */
package com.elrevex.enterprisehouse100.reception.activity;

import android.os.Bundle;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 *接送机/站产品计费规则页
 *
 */

public class EstimateTipActivity extends BaseActivity implements View.OnClickListener {

    private com.elrevex.enterprisehouse100.view.TitleBar dialogHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_tip);
        dialogHelper=new TitleBar(this);
        dialogHelper.initTitle("计费规则",this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }
}
