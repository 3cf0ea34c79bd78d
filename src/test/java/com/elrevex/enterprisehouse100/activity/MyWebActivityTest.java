/*
 * Drives MyWebActivity through Robolectric with the intent extras its callers pass. It checks what
 * those extras change: the loaded page, the text zoom, the toolbar title and whether the toolbar
 * shows at all.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyWebActivityTest {

    @Test
    public void showsThePageWithItsTitleAndZoom() {
        // as the about screen opens the user agreement
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebActivity.class)
                .putExtra("hasTitle", true).putExtra("canZoom", true).putExtra("zoom", 130)
                .putExtra("title", "用戶协议").putExtra("url", "http://127.0.0.1/home/user_deal");
        // setup() takes the activity to resumed, so by the assertions the page load has been
        // issued and the WebView shadow holds it as the last loaded address.
        MyWebActivity activity = Robolectric.buildActivity(MyWebActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.my_web_wv);
        assertEquals("http://127.0.0.1/home/user_deal", Shadows.shadowOf(web).getLastLoadedUrl());
        // With canZoom set, the zoom extra of 130 reaches the WebView unchanged as a text zoom of
        // 130 percent.
        assertEquals(130, web.getSettings().getTextZoom());
        assertEquals("用戶协议", ((TextView) activity.findViewById(R.id.toolbar_tv_title)).getText().toString());
    }

    @Test
    public void withoutHasTitleTheTitleBarIsHidden() {
        // Only url and bgColor are given; with no hasTitle extra the toolbar ends up GONE, so an
        // absent extra counts as false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebActivity.class)
                .putExtra("url", "http://127.0.0.1/front/pages/order_notice").putExtra("bgColor", R.color.white);
        MyWebActivity activity = Robolectric.buildActivity(MyWebActivity.class, intent).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.my_web_toolbar).getVisibility());
    }
}
