/*
 * Runs the reimbursement screen against a local test backend, opening it with a Reimburse extra of
 * the kind the order details pass. state seeds the server's reimbursement record for an order
 * number. On start the screen loads that record and shows its status, then either lets the user
 * send a note or only shows the answered request. Tests use waitFor until the status text is
 * filled, and read back what the screen posted from the same REIMBURSE store.
 */
package com.elrevex.enterprisehouse100.unified.reimburse;

import static com.elrevex.enterprisehouse100.unified.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.unified.ServerTesting;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Asking for an order's reimbursement, started the way the order details start it. */
@RunWith(RobolectricTestRunner.class)
public class ReimBurseActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ServerTesting.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Seeds the server-side record that the screen looks up by order number; its state and note
     * are what the screen displays.
     */
    private void state(String no, String state, String note) {
        Reimburse record = new Reimburse();
        record.no = no;
        record.reimburse_state = state;
        record.reimburse_note = note;
        backend.add(ApiUrls.REIMBURSE, record);
    }

    /**
     * Only the order number and type vary. The seeded records carry no cost, so the 553.00 the
     * first test sees comes from this extra.
     */
    private static Activity open(String no, String type) {
        Reimburse reimburse = new Reimburse();
        reimburse.no = no;
        reimburse.type = type;
        reimburse.type_content = "北京南-上海虹桥";
        reimburse.time = "2026-12-20 08:00";
        reimburse.cost = "553.00";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReimBurseActivity.class);
        intent.putExtra("Reimburse", reimburse);
        return Robolectric.buildActivity(ReimBurseActivity.class, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void trainTicketReimbursementIsRequestedWithANote() {
        state("T300", "未报销", null);
        Activity screen = open("T300", "火车票");
        // The status stays empty until the server's answer arrives.
        waitFor(() -> text(screen, R.id.dialog_reimburse_tv_status).length() > 0);
        assertEquals("未报销", text(screen, R.id.dialog_reimburse_tv_status));
        assertEquals("553.00", text(screen, R.id.dialog_reimburse_tv_cost_content));

        ((EditText) screen.findViewById(R.id.dialog_reimburse_et_remark)).setText("差旅报销");
        screen.findViewById(R.id.dialog_reimburse_tv_commit).performClick();

        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonArray all = backend.get(ApiUrls.REIMBURSE).getAsJsonArray();
        // The posted request is appended after the seeded record, so the array's last element is
        // the one the screen sent.
        JsonObject request = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("T300", request.get("no").getAsString());
        assertEquals("差旅报销", request.get("reimburse_note").getAsString());
    }

    @Test
    public void anAnsweredRequestIsOnlyShownAndAPurchaseHasNoTime() {
        // With status 已报销 and an empty note, the note field shows 暂无, is disabled, and the operate
        // row is hidden.
        state("J300", "已报销", "");
        Activity screen = open("J300", "采购");
        waitFor(() -> text(screen, R.id.dialog_reimburse_tv_status).length() > 0);

        EditText note = screen.findViewById(R.id.dialog_reimburse_et_remark);
        assertEquals("暂无", note.getText().toString());
        assertFalse(note.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.dialog_reimburse_ll_oprate).getVisibility());
        // The time row is hidden for the 采购 type.
        assertEquals(View.GONE, screen.findViewById(R.id.dialog_reimburse_rl_time).getVisibility());
    }

    @Test
    public void anOrderWithNoReimbursementRecordShowsTheScreensOwnError() {
        // No record exists for T301. The error alert is already up when setup returns, so no wait
        // is needed.
        open("T301", "火车票");
        assertEquals("获取报销数据出错，请联系客服", CoreTesting.alertMessage());
    }

    @Test
    public void aRequestWithoutAnOrderNumberClosesAtOnce() {
        // An empty order number makes the screen finish during setup.
        Activity screen = open("", "用车");
        assertTrue(screen.isFinishing());
    }
}
