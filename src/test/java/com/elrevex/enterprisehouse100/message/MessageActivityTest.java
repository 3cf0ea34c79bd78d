/*
 * Seeds notifications into the test backend, opens MessageActivity and walks from a category row
 * to MessageCategoryActivity, then to the screen a single message starts. message() stores one
 * notification per call. tap() clicks an adapter row and reports the activity it launched. open()
 * builds the category screen from that launch intent and waits for its rows to load. Each test
 * starts a fresh backend with a signed-in user and stops it afterwards.
 */
package com.elrevex.enterprisehouse100.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.train.activity.TrainOrderDetailNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre: one row a category, each opening its messages, each message its order or approval. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = CoreTesting.start();
        CoreTesting.signIn(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Every notification gets count 1 and operable true. The payload sits under key, for example
     * approve holding an id map or order holding a no map, and item_type decides which screen the
     * message leads to.
     */
    private void message(String category, String name, String itemType, String key, Object value) {
        Map<String, Object> message = new HashMap<>();
        message.put("category", category);
        message.put("category_name", name);
        message.put("content", name);
        message.put("count", 1);
        message.put("item_type", itemType);
        message.put("operable", true);
        message.put(key, value);
        backend.add(ApiUrls.NOTIFICATIONS, message);
    }

    /** Taps the row and returns the screen it started. */
    private static Intent tap(Activity screen, int listId, int row) {
        ListView list = screen.findViewById(listId);
        // Clicks a view built straight from the adapter rather than a laid-out child, so only a
        // click listener set on the row view itself is exercised.
        list.getAdapter().getView(row, null, list).performClick();
        // Drains the main looper so that a launch posted by the click is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started nothing; the ignored-type test relies on this.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Activity open(Intent intent, int listId, int rows) {
        assertEquals(MessageCategoryActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MessageCategoryActivity.class, intent).setup().get();
        ListView list = screen.findViewById(listId);
        // The category screen loads its messages after setup, so the test polls until exactly rows
        // entries are present.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return screen;
    }

    @Test
    public void anApprovalMessageOpensTheApproval() {
        message("approve", "审批消息", "approve", "approve", Collections.singletonMap("id", 5));
        message("order_change", "订单更新", "TrainOrder", "order", Collections.singletonMap("no", "T100"));
        Activity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView rows = centre.findViewById(R.id.message_lv);
        // Rows follow seeding order: row 0 is the approval category and row 1 the order category.
        waitFor(() -> rows.getAdapter().getCount() == 2);

        Intent category = tap(centre, R.id.message_lv, 0);
        assertEquals("approve", ((Message) category.getSerializableExtra("Message")).category);
        Activity approvals = open(category, R.id.message_category_lv, 1);
        // The category screen's title is taken from the tapped message's category_name.
        assertEquals("审批消息", ((TextView) approvals.findViewById(R.id.toolbar_tv_title)).getText().toString());

        Intent detail = tap(approvals, R.id.message_category_lv, 0);
        assertEquals(ApprovalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("id", 0));
        // Opening an approval also finishes the category screen, unlike the ignored order type
        // below.
        assertTrue(approvals.isFinishing());
    }

    @Test
    public void anOrderMessageOpensTheOrderOfItsType() {
        message("order_change", "订单更新", "TrainOrder", "order", Collections.singletonMap("no", "T100"));
        Activity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView rows = centre.findViewById(R.id.message_lv);
        waitFor(() -> rows.getAdapter().getCount() == 1);

        Activity orders = open(tap(centre, R.id.message_lv, 0), R.id.message_category_lv, 1);
        Intent detail = tap(orders, R.id.message_category_lv, 0);

        assertEquals(TrainOrderDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        // The order number travels from the payload's no field to the order_no extra.
        assertEquals("T100", detail.getStringExtra("order_no"));
    }

    @Test
    public void anOrderMessageOfATypeWithNoScreenIsIgnored() {
        message("order_change", "订单更新", "JdsOrder", "order", Collections.singletonMap("no", "J1"));
        Activity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView rows = centre.findViewById(R.id.message_lv);
        waitFor(() -> rows.getAdapter().getCount() == 1);

        Activity orders = open(tap(centre, R.id.message_lv, 0), R.id.message_category_lv, 1);

        // JdsOrder has no detail screen, so the tap launches nothing and the category screen stays
        // open.
        assertNull(tap(orders, R.id.message_category_lv, 0));
        assertFalse(orders.isFinishing());
    }

    @Test
    public void noMessagesSaysSo() {
        Activity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TextView empty = centre.findViewById(R.id.message_tv_empty);

        // With no notification seeded, the empty-state view is expected to show exactly this text.
        waitFor(() -> "暂无新消息哦(⊙﹏⊙)".equals(empty.getText().toString()));
    }
}
