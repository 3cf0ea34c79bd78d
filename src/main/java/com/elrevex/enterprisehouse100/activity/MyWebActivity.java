/*
 * Hosts one WebView configured entirely from the launching intent's extras and forwards the
 * activity's pause, resume and destroy to it, so the page lives and dies with the screen.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * Shows the page at the "url" extra. Extras: "hasTitle" shows the title bar with "title";
 * "canZoom" allows pinch zoom; "zoom" is the text zoom in percent (100 when absent); "bgColor" is a
 * colour resource for the page background.
 */
public class MyWebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web);
        Intent intent = getIntent();

        // Without "hasTitle" the toolbar is hidden, so the page has no on-screen back button.
        if (intent.getBooleanExtra("hasTitle", false)) {
            new TitleBar(this).setTitleWithBack(intent.getStringExtra("title"), v -> finish());
        } else {
            findViewById(R.id.my_web_toolbar).setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.my_web_wv);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        boolean canZoom = intent.getBooleanExtra("canZoom", false);
        // With "canZoom" the page can be pinch-zoomed, but the on-screen zoom buttons are always
        // hidden.
        settings.setSupportZoom(canZoom);
        settings.setBuiltInZoomControls(canZoom);
        settings.setDisplayZoomControls(false);
        // A percentage of normal text size: 150 draws text at one and a half times normal size,
        // and 100 leaves it unchanged.
        settings.setTextZoom(intent.getIntExtra("zoom", 100));
        // 0 is the default when the extra is absent and is not a valid resource id, so 0 means
        // keep the WebView's own background.
        int bgColor = intent.getIntExtra("bgColor", 0);
        if (bgColor != 0) {
            webView.setBackgroundColor(getResources().getColor(bgColor));
        }
        // links open in this view, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still alive.
        webView.destroy();
        super.onDestroy();
    }
}
