/*
 * Shows a bus product's detail HTML in a WebView, titled with its product name, using the
 * BusRevenue passed in the launching intent. The WebView is paused with the activity and resumed
 * in onRestart.
 */
package com.elrevex.enterprisehouse100.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.bus.bean.BusRevenue;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class RevenueTipActivity extends BaseActivity {
    private TitleBar titleBar;
    private WebView webView;

    private BusRevenue revenue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revenue_tip);

        // No null check is made, so the intent must carry a BusRevenue under this key.
        revenue = (BusRevenue) getIntent().getExtras().get("BusRevenue");
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes in onRestart and not in onResume, so the WebView resumes only when the activity
        // comes back from being stopped.
        webView.onResume();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.showTitle(revenue.product_name, this);

        webView = (WebView) findViewById(R.id.revenue_tip_web_tip);
        // The HTML is passed inline, with a null base URL and no history URL.
        webView.loadDataWithBaseURL(null, revenue.product_detail, "text/html", "utf-8", null);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    }
}
