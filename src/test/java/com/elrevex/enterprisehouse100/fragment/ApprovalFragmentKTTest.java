/*
 * Exercises the approvals tab of MainActivityKT against a signed-in backend. approval stores flow
 * records with a scope and the tab loads them. Type tabs narrow the loaded list, and a tapped row
 * starts ApprovalDetailActivity for a result. Each test starts its own backend and stops it
 * afterwards, so records never carry over between tests.
 */
package com.elrevex.enterprisehouse100.fragment;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The approvals tab: the user's approvals by scope, filtered by type, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalFragmentKTTest {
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
     * Every record shares the same owner and status and differs only in id, name and scope; the
     * scope decides which list shows it.
     */
    private void approval(int id, String name, String scope) {
        Map<String, Object> approval = new HashMap<>();
        approval.put("id", id);
        approval.put("name", name);
        approval.put("scope", scope);
        approval.put("owner_name", "张三");
        approval.put("status", "待审核");
        backend.add(ApiUrls.APPROVE_FLOWS, approval);
    }

    @Test
    public void myApprovalsAreListedFilteredAndOpened() {
        // Four records in one scope and one in the waiting scope, so a first list of exactly 4
        // shows that the scopes are kept apart.
        approval(7, "火车票审批", "mine");
        approval(8, "酒店审批", "mine");
        approval(10, "机票审批", "mine");
        approval(11, "国际机票审批", "mine");
        approval(9, "用车审批", "wait_approve");
        Activity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        // Switches to the approvals tab. Loading is asynchronous, hence the wait for both the
        // adapter and its count.
        click(main, R.id.rl_tab_2);
        ListView list = main.findViewById(R.id.approval_fragment_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        TabLayout types = main.findViewById(R.id.approval_tab_type);
        // Counts are asserted right after select with no wait, so narrowing by type works on the
        // rows already loaded. Tabs 3 and 4 each keep one row, and tab 4's row is id 10.
        types.getTabAt(3).select();
        assertEquals(1, list.getAdapter().getCount());
        types.getTabAt(4).select();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(10, ((com.elrevex.enterprisehouse100.approval.Approval) list.getAdapter().getItem(0)).id);
        // Tab 1 matches none of the four rows, which brings up the empty text.
        types.getTabAt(1).select();
        assertEquals(0, list.getAdapter().getCount());
        TextView empty = main.findViewById(R.id.approval_fragment_tv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("查询不到审批信息哦(⊙﹏⊙)", empty.getText().toString());

        // Tab 0 brings all four back, with id 7 first as it was stored first.
        types.getTabAt(0).select();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // idle lets the work posted by the click start the detail screen.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ApprovalDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The detail is started with the tapped row's id under "id" and with request code 300.
        assertEquals(7, detail.intent.getIntExtra("id", 0));
        assertEquals(300, detail.requestCode);
    }

    @Test
    public void waitingApprovalsComeFromTheirOwnScope() {
        approval(7, "火车票审批", "mine");
        approval(9, "用车审批", "wait_approve");
        Activity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        click(main, R.id.rl_tab_2);
        ListView list = main.findViewById(R.id.approval_fragment_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Switches to the waiting scope; the wait ends only once the list holds the single record
        // of that scope.
        click(main, R.id.approval_fragment_ll_wait);

        waitFor(() -> list.getAdapter().getCount() == 1 && ((com.elrevex.enterprisehouse100.approval.Approval) list.getAdapter().getItem(0)).id == 9);
    }
}
