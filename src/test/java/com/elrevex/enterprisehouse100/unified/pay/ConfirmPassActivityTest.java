/*
 * Runs ConfirmPassActivity end to end against a local Backend from ServerTesting. Each test seeds
 * an unpaid order and opens the screen with pay_order, pay_type and pay_mode extras. It then
 * drives the six-cell pay-code keypad or lets a keypad-free path run, waits for the screen to
 * finish, and reads the order's state back from the backend. The result code and the optional fail
 * extra are what the calling order screens receive. PayTask.answerForTest fixes the Alipay answer
 * and is reset after every test.
 */
package com.elrevex.enterprisehouse100.unified.pay;

import static com.elrevex.enterprisehouse100.unified.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.unified.ServerTesting;
import com.elrevex.enterprisehouse100.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Paying an order on the pay-code screen, started the way the order screens start it. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPassActivityTest {
    /**
     * A fresh backend for each test; its stored orders are what both the activity and the
     * assertions read.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ServerTesting.start();
    }

    @After
    public void tearDown() {
        // The canned Alipay answer is cleared before the server stops, so a 9000 set by one test
        // cannot make a later test's payment succeed.
        PayTask.answerForTest(null);
        backend.stop();
    }

    /**
     * Runs the full activity lifecycle with the three extras the order screens pass; a payment
     * path that needs no keypad input can already start during this setup.
     */
    private static Activity open(String order, int payType, int payMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPassActivity.class);
        intent.putExtra("pay_order", order);
        intent.putExtra("pay_type", payType);
        intent.putExtra("pay_mode", payMode);
        return Robolectric.buildActivity(ConfirmPassActivity.class, intent).setup().get();
    }

    /**
     * Each cell index serves as both position and id for performItemClick. As the calls below use
     * them, cell 0 enters 1, cell 1 enters 2, cell 10 enters 0, cell 11 deletes one digit and cell
     * 9 clears all digits.
     */
    private static void tap(Activity screen, int... cells) {
        GridView keypad = screen.findViewById(R.id.confirm_pass_gv_keybord);
        for (int cell : cells) {
            keypad.performItemClick(null, cell, cell);
        }
    }

    /**
     * Looks up the i-th password dot by the resource name confirm_pass_tv_tab_<i>; it reads * once
     * that position is filled and is empty otherwise.
     */
    private static String dot(Activity screen, int i) {
        return ((TextView) screen.findViewById(screen.getResources()
                .getIdentifier("confirm_pass_tv_tab_" + i, "id", screen.getPackageName()))).getText().toString();
    }

    /**
     * The order number is appended directly to detailUrl, so callers add a trailing slash for
     * endpoints that need one, as with CHANGE_APPLY and TAXIS_V3.
     */
    private String state(String detailUrl, String no) {
        return backend.get(detailUrl + no).getAsJsonObject().get("state").getAsString();
    }

    /**
     * Seeds an order in the unpaid state; numbers that are never seeded, such as F404 and B404
     * below, get a refused payment.
     */
    private void order(String detailUrl, String no) {
        JsonObject order = new JsonObject();
        order.addProperty("no", no);
        order.addProperty("state", "unpaid");
        backend.add(detailUrl, order);
    }

    @Test
    public void trainOrderPaidWithTheCompanyAccountAfterSixDigits() {
        order(ApiUrls.TRAIN_ORDER_DETAIL, "T100");
        Activity screen = open("T100", 3, 0);

        // Two digits, then a delete, then a clear leave the first dot empty, which shows that
        // clear wipes every digit rather than only the last one.
        tap(screen, 0, 1, 11, 9);          // 1, 2, delete, clear
        assertEquals("", dot(screen, 0));
        tap(screen, 0, 1, 2, 3, 4);        // five digits: nothing is sent yet
        assertEquals("*", dot(screen, 4));
        assertFalse(screen.isFinishing());
        tap(screen, 10);                   // the sixth digit (0) submits

        // waitFor polls isFinishing instead of asserting at once, since the screen finishes only
        // after the server round trip; a company payment moves a train order to issued, not paid.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("支付成功，请稍后确认订单详情", ShadowToast.getTextOfLatestToast());
        assertEquals("issued", state(ApiUrls.TRAIN_ORDER_DETAIL, "T100"));
    }

    @Test
    public void flightOrdersRoundTripsAndRebookingsArePaidWithTheCompanyAccount() {
        order(ApiUrls.FLIGHT_ORDERS, "F100");
        order(ApiUrls.FLIGHT_ORDERS, "F200");
        order(ApiUrls.CHANGE_APPLY, "G100");
        // pay_order as PlaneOrderPayActivity.pay and PlaneDoubleInfoActivity.startPay make it
        String[] orders = {"F100&category=1", "F200&back_no=F201&category=2",
                "G100&change_pay[change_order_id]=7&change_pay[totalAmount]=120.0&change_pay[validTime]="};
        // Rebooking orders, prefixed G, use pay_type 8 and flight orders use 4; each pay_order
        // starts with the order number, followed by the parameters the flight screens append.
        for (String order : orders) {
            Activity screen = open(order, order.startsWith("G") ? 8 : 4, 0);
            tap(screen, 0, 0, 0, 0, 0, 0);
            waitFor(screen::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertNull(shadowOf(screen).getResultIntent());      // no "fail"
        }
        assertEquals("paid", state(ApiUrls.FLIGHT_ORDERS, "F100"));
        assertEquals("paid", state(ApiUrls.FLIGHT_ORDERS, "F200"));
        // Change applies are looked up with a slash before the number, unlike flight orders.
        assertEquals("paid", state(ApiUrls.CHANGE_APPLY + "/", "G100"));
    }

    @Test
    public void passwordFreeTaxiPaymentSubmitsAtOnceWithoutTheKeypad() {
        order(ApiUrls.TAXIS_V3 + "/", "C100");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPassActivity.class);
        intent.putExtra("pay_order", "C100");
        intent.putExtra("pay_type", 1);
        intent.putExtra("pay_mode", 0);
        // avoid_close true with an empty pay_code is the password-free case: the keypad is hidden
        // and payment starts without any tap.
        intent.putExtra("avoid_close", true);
        intent.putExtra("pay_code", "");
        Activity screen = Robolectric.buildActivity(ConfirmPassActivity.class, intent).setup().get();

        assertEquals(View.GONE, screen.findViewById(R.id.confirm_pass_gv_keybord).getVisibility());
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("paid", state(ApiUrls.TAXIS_V3 + "/", "C100"));
    }

    @Test
    public void refusedFlightPaymentGoesBackAsFailWhileOthersAreCancelled() {
        // F404 was never seeded, so the payment is refused; the flight screen still gets RESULT_OK
        // but with a fail extra, while the B404 order opened with pay_type 9 ends RESULT_CANCELED.
        Activity flight = open("F404", 4, 0);
        tap(flight, 0, 0, 0, 0, 0, 0);
        waitFor(flight::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(flight).getResultCode());
        assertNotNull(shadowOf(flight).getResultIntent().getStringExtra("fail"));

        Activity bus = open("B404", 9, 0);
        tap(bus, 0, 0, 0, 0, 0, 0);
        waitFor(bus::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bus).getResultCode());
    }

    @Test
    public void alipayCountsAsPaidOnlyWhenItAnswers9000() {
        order(ApiUrls.HOTEL_ORDER_DETAIL, "H100");
        // pay_mode 1 goes to Alipay without the keypad; with no canned answer the reply is not
        // 9000, so the failure toast is shown, the result is RESULT_CANCELED and the order stays
        // unpaid.
        Activity unpaid = open("H100", 6, 1);
        waitFor(unpaid::isFinishing);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());
        assertEquals("unpaid", state(ApiUrls.HOTEL_ORDER_DETAIL, "H100"));

        // Only after answerForTest("9000") does the same order finish with RESULT_OK and the
        // success toast.
        PayTask.answerForTest("9000");
        Activity paid = open("H100", 6, 1);
        waitFor(paid::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
    }

    @Test
    public void weChatPayHandsTheOrdersPayRequestToTheWeChatSdkAndLeavesItUnpaid() {
        order(ApiUrls.HOTEL_ORDER_DETAIL, "H200");
        // pay_mode 2 hands the order's pay request to the WeChat SDK; here the SDK logs sendReq
        // failed, so the screen shows its error toast and the order remains unpaid.
        Activity screen = open("H200", 6, 2);
        waitFor(screen::isFinishing);
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(log -> log.msg.startsWith("sendReq failed")));
        assertEquals("支付异常，请联系客服", ShadowToast.getTextOfLatestToast());
        assertEquals("unpaid", state(ApiUrls.HOTEL_ORDER_DETAIL, "H200"));
    }

    @Test
    public void weChatResultFromItsEntryScreenClosesThePayScreen() {
        // One entry activity is created and reused; each onResp reaches the pay screen opened just
        // before it, and the main looper is idled before checking, so the close need not happen
        // synchronously.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();

        Activity paid = open("T200", 3, 0);
        // ERR_OK ends the screen with RESULT_OK and ERR_USER_CANCEL with RESULT_CANCELED; T200 and
        // T201 are never seeded, so only the SDK answer decides the outcome.
        entry.onResp(response(BaseResp.ErrCode.ERR_OK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());

        Activity cancelled = open("T201", 3, 0);
        entry.onResp(response(BaseResp.ErrCode.ERR_USER_CANCEL));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    /**
     * A bare PayResp carrying only errCode, the single field these checks vary.
     */
    private static PayResp response(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }
}
