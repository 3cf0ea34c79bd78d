/*
 * Robolectric tests of RemarkActivity against a ServerTesting backend seeded with three user
 * projects. open() starts the screen as order forms do, passing a type, order numbers and empty or
 * null values for the current remark, use and project. memoOf reads back the memo that the backend
 * holds for an order. The tests type a remark, choose a use or a project, confirm, and then check
 * the saved memo, the state of the confirm button or the result intent.
 */
package com.elrevex.enterprisehouse100.unified.remark;

import static com.elrevex.enterprisehouse100.unified.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.unified.ServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** An order's remark and project, started the way the order forms and order details start it. */
@RunWith(RobolectricTestRunner.class)
public class RemarkActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ServerTesting.start();
        // The project screen lists these three after a leading "不选择项目" entry, giving four rows.
        backend.add(ApiUrls.PROJECT_USER_PROJECTS, new ProjectCenter(7, "华东项目"));
        backend.add(ApiUrls.PROJECT_USER_PROJECTS, new ProjectCenter(8, "华北项目"));
        backend.add(ApiUrls.PROJECT_USER_PROJECTS, new ProjectCenter(9, "重庆项目"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Activity open(int type, String orderNo, String doubleOrderNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemarkActivity.class);
        intent.putExtra("title", "填写备注");
        intent.putExtra("type", type);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("double_order_no", doubleOrderNo);
        intent.putExtra("remark_use", "");
        // The cast picks one putExtra overload for the null value, since a bare null would match
        // several overloads.
        intent.putExtra("remark_attri", (ProjectCenter) null);
        intent.putExtra("remark_memo", "");
        return Robolectric.buildActivity(RemarkActivity.class, intent).setup().get();
    }

    private String memoOf(String orderNo) {
        // The memo is read from the record stored under COMMONS, the order number and "/orders",
        // which the remark screen updates on confirm.
        return backend.get(ApiUrls.COMMONS + orderNo + "/orders").getAsJsonObject().get("memo").getAsString();
    }

    @Test
    public void roundTripFlightRemarkIsSavedOnBothOrdersAndReturned() {
        // Type 4 with two order numbers saves the same memo on both F001 and F002.
        Activity screen = open(4, "F001", "F002");
        waitFor(() -> screen.findViewById(R.id.remark_ll_attribution).getVisibility() == View.VISIBLE);

        ((EditText) screen.findViewById(R.id.remark_et_content)).setText("客户拜访");
        // The counter shows the typed length over a limit of 30, so the four-character remark
        // reads 4/30.
        assertEquals("4/30", ((TextView) screen.findViewById(R.id.remark_tv_size)).getText().toString());
        screen.findViewById(R.id.remark_tbv_sure).performClick();

        // Finishing follows the save, so once the screen is finishing both memos can be read.
        waitFor(screen::isFinishing);
        assertEquals("客户拜访", memoOf("F001"));
        assertEquals("客户拜访", memoOf("F002"));
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("客户拜访", result.getStringExtra("remark_memo"));
    }

    @Test
    public void taxiRemarkNeedsAUseBeforeItCanBeConfirmed() {
        // Type 1 with no order numbers shows the use row, and the confirm button stays disabled
        // until a use is chosen.
        Activity screen = open(1, null, null);
        View sure = screen.findViewById(R.id.remark_tbv_sure);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remark_ll_use).getVisibility());

        ((EditText) screen.findViewById(R.id.remark_et_content)).setText("加急");
        assertFalse(sure.isEnabled());
        screen.findViewById(R.id.remark_tbv_2).performClick();
        assertTrue(sure.isEnabled());
        // The use button toggles, so a second tap disables confirm again.
        screen.findViewById(R.id.remark_tbv_2).performClick();   // a second tap takes the use back
        assertFalse(sure.isEnabled());
    }

    @Test
    public void projectIsPickedFromTheProjectListAndNoProjectClearsIt() {
        Activity screen = open(3, null, null);
        waitFor(() -> screen.findViewById(R.id.remark_ll_attribution).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.remark_rl_attribution).performClick();
        // The project row starts ProjectsCenterActivity, and that intent is used to build the
        // project screen.
        Intent toProjects = shadowOf(screen).getNextStartedActivity();

        Activity projects = Robolectric.buildActivity(ProjectsCenterActivity.class, toProjects).setup().get();
        ListView list = projects.findViewById(R.id.project_center_lv);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("不选择项目", ((ProjectCenter) list.getAdapter().getItem(0)).name);
        // spelt as the city is read (重 of 重庆 is chong here, zhong elsewhere)
        ((EditText) projects.findViewById(R.id.project_center_et_search)).setText("chongqing");
        // The spelt search leaves only the one matching project.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("重庆项目", ((ProjectCenter) list.getAdapter().getItem(0)).name);
        ((EditText) projects.findViewById(R.id.project_center_et_search)).setText("华");
        ((EditText) projects.findViewById(R.id.project_center_et_search)).setText("华北");
        // "华" matches two projects and "华北" only one, so one row named 华北项目 shows the last text
        // was applied.
        waitFor(() -> list.getAdapter().getCount() == 1 && "华北项目".equals(((ProjectCenter) list.getAdapter().getItem(0)).name));
        list.getAdapter().getView(0, null, list).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(projects).getResultCode());
        // receiveResult passes the project screen's result back to the remark screen, as
        // onActivityResult would.
        shadowOf(screen).receiveResult(toProjects, Activity.RESULT_OK, shadowOf(projects).getResultIntent());
        TextView project = screen.findViewById(R.id.remark_tv_attribution);
        assertEquals("华北项目", project.getText().toString());

        screen.findViewById(R.id.remark_rl_attribution).performClick();
        Intent again = shadowOf(screen).getNextStartedActivity();
        Activity none = Robolectric.buildActivity(ProjectsCenterActivity.class, again).setup().get();
        ListView noneList = none.findViewById(R.id.project_center_lv);
        // Row 0 is the "no project" entry, which clears the shown project and leaves remark_attri
        // unset in the confirmed result.
        noneList.getAdapter().getView(0, null, noneList).performClick();
        shadowOf(screen).receiveResult(again, Activity.RESULT_OK, shadowOf(none).getResultIntent());
        assertEquals("", project.getText().toString());
        ((EditText) screen.findViewById(R.id.remark_et_content)).setText("培训");
        screen.findViewById(R.id.remark_tbv_sure).performClick();
        assertNull(shadowOf(screen).getResultIntent().getSerializableExtra("remark_attri"));
    }
}
