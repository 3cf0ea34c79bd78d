/*
 * Shows the static coupon instructions layout under a title bar whose back action just finishes
 * the screen; the coupon list opens it from its right-hand title action.
 */
package com.elrevex.enterprisehouse100.unified.welfare;

import android.os.Bundle;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 福利券使用说明
 */

public class WelfareExplainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_explain);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitleWithBack("福利券说明", v -> finish());
    }
}
