/*
 * Buys a coupon through VouchersActivity. The screen opens with a HotelComRule and an order
 * number, the confirm button opens a payment-channel dialog, and the Alipay channel runs the
 * payment before the screen finishes. In both tests the screen ends with RESULT_OK; whether the
 * payment went through is carried by the boolean result extra, which follows the Alipay answer set
 * with PayTask.answerForTest.
 */
package com.elrevex.enterprisehouse100.unified.pay;

import static com.elrevex.enterprisehouse100.unified.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.hotel.bean.HotelComRule;
import com.elrevex.enterprisehouse100.unified.ServerTesting;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Buying a hotel cash coupon, started the way HotelOrderInfoActivity.openVouchers starts it. */
@RunWith(RobolectricTestRunner.class)
public class VouchersActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ServerTesting.start();
        // Only the order number H200 is seeded, which is enough for the purchase to refer to it.
        JsonObject order = new JsonObject();
        order.addProperty("no", "H200");
        backend.add(ApiUrls.HOTEL_ORDER_DETAIL, order);
    }

    @After
    public void tearDown() {
        // The canned Alipay answer is cleared so that the 9000 from one test cannot turn the next
        // purchase into a paid one.
        PayTask.answerForTest(null);
        backend.stop();
    }

    private static Activity buyWithAlipay() {
        HotelComRule rule = new HotelComRule();
        rule.coupon_amount = 50;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VouchersActivity.class);
        intent.putExtra("", "H200");
        intent.putExtra("HotelComRule", rule);
        Activity screen = Robolectric.buildActivity(VouchersActivity.class, intent).setup().get();
        // coupon_amount 50 is displayed as 50, with no decimal places.
        assertEquals("50", ((TextView) screen.findViewById(R.id.vouchers_tv_amount)).getText().toString());

        screen.findViewById(R.id.vouchers_tbv_sure).performClick();
        // The channel sheet is taken as the latest dialog, so no other dialog may open between the
        // confirm tap and this lookup.
        Dialog channels = ShadowDialog.getLatestDialog();
        channels.findViewById(R.id.pay_type_ll_alipay).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return screen;
    }

    @Test
    public void alipayPurchaseIsReportedUnpaidByTheBillingStandIn() {
        Activity screen = buyWithAlipay();
        // Without a canned answer, result is false; the default of true in the lookup means a
        // missing extra would also fail the test.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("result", true));
    }

    @Test
    public void purchaseReportsPaidWhenAlipayAnswers9000() {
        PayTask.answerForTest("9000");
        Activity screen = buyWithAlipay();
        // Here the default is false, so only an extra that is present and true passes.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("result", false));
    }
}
