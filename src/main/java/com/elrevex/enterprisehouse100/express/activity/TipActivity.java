/*
 * Shows one drawable, whose resource id arrives in the image extra, under a title bar with only a
 * back icon. Tapping that icon finishes the activity.
 */
package com.elrevex.enterprisehouse100.express.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 快递规则说明：显示 "image" 传入的说明图片。
 */
public class TipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        new TitleBar(this).setup("说明", R.mipmap.icon_back, this);
        ((ImageView) findViewById(R.id.tip_iv_image)).setImageResource(getIntent().getIntExtra("image", 0));
    }

    @Override
    public void onClick(View v) {
        // Only the left toolbar icon is handled; any other click falls through and does nothing.
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }
}
