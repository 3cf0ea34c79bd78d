/*
 * Builds PayTypeListDialog over a plain activity, reads its rows through the list adapter and
 * clicks them, recording each PaySelectListener callback as name|code. The company row consults
 * the signed-in user in the backend, so its answer can arrive after the click, and the tests poll
 * with waitFor. Depending on the pay-code state, a click reports the stored code, reports an empty
 * code, or starts SetPayCodeActivity and reports nothing.
 */
package com.elrevex.enterprisehouse100.unified.pay;

import static com.elrevex.enterprisehouse100.unified.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.SetPayCodeActivity;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.unified.ServerTesting;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pay-method sheet the order screens open before paying: its rows and what it tells them. */
@RunWith(RobolectricTestRunner.class)
public class PayTypeListDialogTest {
    private Backend backend;
    private Activity orderScreen;
    /**
     * Callbacks in arrival order, each as name|code, so an entry ending in | means the listener
     * received an empty code.
     */
    private final List<String> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = ServerTesting.start();
        orderScreen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The dialog is shown first so that its ListView exists; the text is then read from a row view
     * built fresh by the adapter for that position.
     */
    private TextView row(PayTypeListDialog dialog, int position) {
        dialog.show();
        ListView list = dialog.findViewById(R.id.dialog_lv_id_type);
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.pay_type_tv_name);
    }

    private void pick(PayTypeListDialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.dialog_lv_id_type);
        // Clicking a freshly built adapter row works because the click handling sits on the row
        // view itself; the dialog must already be shown for findViewById to find the list.
        list.getAdapter().getView(position, null, list).performClick();
    }

    private PayTypeListDialog dialog(double amount, boolean[] rows) {
        PaySelectListener listener = (name, code) -> chosen.add(name + "|" + code);
        // A null rows array uses the constructor without row flags, which puts the company row
        // first; {false, true, true} leaves only the Alipay and WeChat rows, at positions 0 and 1.
        return rows == null ? new PayTypeListDialog(orderScreen, listener, amount)
                : new PayTypeListDialog(orderScreen, listener, amount, rows);
    }

    /** The signed-in user's pay code (set or not) with password-free payments on up to the limit. */
    private void payCodeState(boolean set, double limit) {
        JsonObject user = backend.get("api/users/1").getAsJsonObject();
        user.addProperty("pay_code", set ? "PC1" : "");
        user.addProperty("small_payment", true);
        user.addProperty("small_payment_limit", limit);
    }

    @Test
    public void taxiSheetOffersAlipayAndWeChatAndNamesTheChoice() {
        PayTypeListDialog dialog = dialog(30, new boolean[]{false, true, true});
        assertEquals("支付宝支付", row(dialog, 0).getText().toString());
        assertEquals("微信支付", row(dialog, 1).getText().toString());

        pick(dialog, 1);

        // The WeChat row reports its name with an empty code.
        assertEquals(Arrays.asList("微信支付|"), chosen);
    }

    @Test
    public void companyRowPassesTheSmallPaymentCodeOnlyWithinItsLimit() {
        // Limit 200 and amount 150: 150 is within the limit, so the stored code PC1 is passed;
        // after setAmount(250) the same row reports an empty code.
        payCodeState(true, 200);
        PayTypeListDialog dialog = dialog(150, null);
        assertEquals("企业支付", row(dialog, 0).getText().toString());
        pick(dialog, 0);
        waitFor(() -> chosen.size() == 1);

        dialog.setAmount(250);
        dialog.show();
        pick(dialog, 0);
        waitFor(() -> chosen.size() == 2);

        assertEquals(Arrays.asList("企业支付|PC1", "企业支付|"), chosen);
    }

    @Test
    public void companyRowWithoutAPayCodeOpensSettingIt() {
        // With no pay code set, the company row starts SetPayCodeActivity on the order screen with
        // update 0 and never calls the listener.
        payCodeState(false, 0);
        PayTypeListDialog dialog = dialog(100, null);
        // row is called here only so that the dialog is shown before the pick.
        row(dialog, 0);
        pick(dialog, 0);

        waitFor(() -> shadowOf(orderScreen).peekNextStartedActivity() != null);
        Intent next = shadowOf(orderScreen).getNextStartedActivity();
        assertEquals(SetPayCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("update", -1));
        assertEquals(0, chosen.size());
    }
}
