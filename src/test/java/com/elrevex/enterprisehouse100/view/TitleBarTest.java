/*
 * Checks that TitleBar binds to the toolbar views of the activity it is given and routes their
 * clicks to the listeners passed in. setUp puts layout_toolbar into a bare Activity so those views
 * exist before any TitleBar is made. The right side holds either a text or an icon. rightView
 * points at whichever one the last init or setTitleWithIcons call showed, and the other is hidden.
 */
package com.elrevex.enterprisehouse100.view;

import android.app.Activity;
import android.view.View;

import com.elrevex.enterprisehouse100.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setContentView runs here so the toolbar views already exist when a test builds its
        // TitleBar.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.layout_toolbar);
    }

    @Test
    public void theBackIconFinishesTheScreenThroughItsListener() {
        // The listener passed with the title becomes the back icon's click handler.
        new TitleBar(activity).setTitle("关于我们", v -> activity.finish());
        activity.findViewById(R.id.toolbar_iv_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRightSideShowsTheTextOrTheIconGivenAndHandsItsClickOn() {
        List<Integer> clicks = new ArrayList<>();
        View.OnClickListener listener = v -> clicks.add(v.getId());
        TitleBar titleBar = new TitleBar(activity);

        // Giving a right text makes the text view the right view and hides the icon.
        titleBar.init("订单详情", R.mipmap.icon_back, listener, "取消订单", listener);
        assertEquals("订单详情", titleBar.titleView.getText().toString());
        assertSame(titleBar.rightTextView, titleBar.rightView);
        assertEquals(View.GONE, titleBar.rightIcon.getVisibility());
        titleBar.rightView.performClick();

        // The icon variant on the same TitleBar switches rightView to the icon and hides the text.
        titleBar.setTitleWithIcons("铂涛订单", R.mipmap.icon_back, listener, R.mipmap.icon_back, listener);
        assertSame(titleBar.rightIcon, titleBar.rightView);
        assertEquals(View.GONE, titleBar.rightTextView.getVisibility());
        titleBar.rightView.performClick();
        // Both clicks reached the one listener, which recorded the text's id and then the icon's.
        assertEquals(Arrays.asList(R.id.toolbar_tv_right, R.id.toolbar_iv_right), clicks);
    }
}
