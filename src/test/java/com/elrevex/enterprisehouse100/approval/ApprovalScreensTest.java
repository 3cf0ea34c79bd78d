/*
 * Drives the approval screens under Robolectric against a test backend that is started and signed
 * into before each test and stopped after it. Each test builds screens directly, or through the
 * type dialog of the main screen's approvals tab. It taps rows and buttons, then hands each
 * picker's answer to the screen that asked for it with receiveResult. It checks either what the
 * screens show or the JSON the backend stored. Where a pick spans several screens (department then
 * person, or search), each child's result intent is passed to its parent in turn, child first, the
 * way real result delivery would run. Helpers seed approval flows, so the detail and booking tests
 * start from known data.
 */
package com.elrevex.enterprisehouse100.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.bus.BusTesting;
import com.elrevex.enterprisehouse100.bus.activity.BusCityActivity;
import com.elrevex.enterprisehouse100.bus.bean.BusCity;
import com.elrevex.enterprisehouse100.express.activity.ExpressActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightServiceActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.flight.city.activity.CityListActivity;
import com.elrevex.enterprisehouse100.jd.activity.JDActivity;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Approvals: type, form and submit, approver picking, the detail with pass and reject, booking against an item. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalScreensTest {
    /**
     * A new backend for every test: setUp assigns it and tearDown stops it. Tests seed it with put
     * or add, and read what the screens sent with get.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend has to exist before signIn, because signIn is given it.
        backend = CoreTesting.start();
        CoreTesting.signIn(backend);
    }

    @After
    public void tearDown() {
        // Running in @After, this stop happens even when a test fails, so the next test starts its
        // own backend.
        backend.stop();
    }

    /**
     * Takes alternating keys and values, so map("id", 3, "name", "x") gives {id=3, name=x}. A
     * repeated key keeps its last value. A non-String key throws ClassCastException, and an odd
     * count of arguments throws ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Opens the form straight from an intent carrying the "type" extra, skipping the type dialog.
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private static Activity create(int type) {
        return Robolectric.buildActivity(ApprovalCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApprovalCreateActivity.class).putExtra("type", type)).setup().get();
    }

    /** A fresh row of the list, bound (and its click listeners set) by the screen's adapter. */
    private static View row(Activity activity, int listId, int position) {
        // Passing a null convertView makes the adapter build a new view on each call. A row must
        // therefore be fetched again after the screen's data changes, and a view kept from before
        // should not be reused.
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static ShadowActivity.IntentForResult next(Activity activity) {
        // Idling the main looper first runs any posted click handlers and starts.
        // getNextStartedActivityForResult then removes that intent from the queue, so the next
        // call sees the following start, or null if there is none.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Builds a result intent with one serializable extra, shaped like the answer a picker screen
     * would return.
     */
    private static Intent data(String key, java.io.Serializable value) {
        return new Intent().putExtra(key, value);
    }

    /**
     * Wraps one parsed date in a mutable ArrayList, the form the date results are delivered in.
     */
    private static ArrayList<CalendarDate> day(String date) {
        return new ArrayList<>(Collections.singletonList(CalendarDate.parseDate(date)));
    }

    /** Taps a tile of the approvals tab's type dialog (as a member of an approved company); returns the form it opens. */
    private Activity pickType(int position) {
        // The company is saved before the main screen is built, so the main screen can read it
        // when it starts. Its state string is the one the test treats as an approved company.
        UserCompany company = new UserCompany();
        company.name = "示例科技有限公司";
        company.phone = "010-00000000";
        company.state = "已审核";
        UserCompany.saveUserCompany(RuntimeEnvironment.getApplication(), company, "[]");
        Activity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        click(main, R.id.rl_tab_2);
        // Empties the queue of for-result starts that the main screen made while starting. The
        // waitFor below then sees only the form opened by the tile.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // screens the start itself opened
        }
        click(main, R.id.approval_fragment_ll_add);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ApprovalTypeDialog);
        GridView types = dialog.findViewById(R.id.approval_type_gv_type);
        // The dialog offers nine tiles. The tapped position is expected to come back unchanged as
        // the form's "type" extra, as checked a few lines down.
        assertEquals(9, types.getAdapter().getCount());
        // Position and id are both the tile index, and the view is a freshly built tile.
        types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
        // peek leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent form = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ApprovalCreateActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(position, form.getIntExtra("type", -1));
        // The form is built from the very intent the main screen started, so it sees exactly the
        // extras the dialog sent.
        return Robolectric.buildActivity(ApprovalCreateActivity.class, form).setup().get();
    }

    @Test
    public void aTypeTileOpensTheFormWithItsTemplate() {
        // The template for tile 7 is stored under the templates URL with "jd" appended. Its
        // first_approver is what the form is expected to show as the name in row 1 of the approver
        // list.
        backend.put(ApiUrls.APPROVE_TEMPLATES + "jd", map("first_approver", map("user_organization_id", 5, "name", "李四")));
        Activity create = pickType(7);
        // Tile 7 gives the purchase title and purchase type label, matching the "jd" template used
        // above.
        assertEquals("采购审批", ((TextView) create.findViewById(R.id.toolbar_tv_title)).getText().toString());
        assertEquals("采购", ((TextView) create.findViewById(R.id.approval_create_tv_approval_type)).getText().toString());
        assertEquals("李四", ((TextView) row(create, R.id.approval_create_lv_person, 1).findViewById(R.id.approval_node_tv_name)).getText().toString());
    }

    @Test
    public void theFormIsSubmittedWithItsPlaceDatesAndApprover() {
        // Type 6 is the hotel form: the flow stored below has the hotel name and order_type
        // "hotel".
        Activity create = create(6);
        ((TextView) create.findViewById(R.id.approval_create_et_memo)).setText("出差住宿");
        // The counter shows the typed length over the limit. The four-character memo gives 4/40.
        assertEquals("4/40", ((TextView) create.findViewById(R.id.approval_create_tv_memo_count)).getText().toString());

        // the first approver from a department of seed.json's organization, the second by searching it
        row(create, R.id.approval_create_lv_person, 1).findViewById(R.id.approval_node_iv_head).performClick();
        // Tapping the head of the empty approver slot in row 1 opens the department picker for a
        // result.
        ShadowActivity.IntentForResult picker = next(create);
        assertEquals(ApprovalDepartActivity.class.getName(), picker.intent.getComponent().getClassName());
        Activity depart = Robolectric.buildActivity(ApprovalDepartActivity.class, picker.intent).setup().get();
        ListView departments = depart.findViewById(R.id.approval_depart_lv_depart);
        // Departments load asynchronously from the seeded organization, so the test waits until
        // the list is non-empty.
        waitFor(() -> departments.getAdapter().getCount() > 0);
        // Tapping the first department starts the staff screen for that department. next() takes
        // that intent from the department screen.
        departments.performItemClick(departments.getAdapter().getView(0, null, departments), 0, 0);
        Intent staff = next(depart).intent;
        Activity person = Robolectric.buildActivity(ApprovalPersonActivity.class, staff).setup().get();
        ListView people = person.findViewById(R.id.approval_person_lv_person);
        // The department has exactly one selectable person. Tapping the row's top view selects
        // that person, and the sure button returns them as the result.
        waitFor(() -> people.getAdapter().getCount() == 1);
        row(person, R.id.approval_person_lv_person, 0).findViewById(R.id.approval_person_v_top).performClick();
        click(person, R.id.approval_person_tbv_sure);
        // Results are delivered innermost first. The department screen receives the person and
        // sets its own result from it. That result is then delivered to the form.
        shadowOf(depart).receiveResult(staff, Activity.RESULT_OK, shadowOf(person).getResultIntent());
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(depart).getResultIntent());
        // After the first approver is set, row 2 acts as the second approver slot, and is filled
        // through search.
        row(create, R.id.approval_create_lv_person, 2).findViewById(R.id.approval_node_iv_head).performClick();
        ShadowActivity.IntentForResult second = next(create);
        Activity searchFrom = Robolectric.buildActivity(ApprovalDepartActivity.class, second.intent).setup().get();
        // The toolbar's right icon, whose id comes from another package's R, opens the search
        // screen for a result.
        click(searchFrom, com.boling.enterprisehouse100.R.id.toolbar_iv_right);
        Intent searching = next(searchFrom).intent;
        Activity search = Robolectric.buildActivity(ApprovalSearchActivity.class, searching).setup().get();
        ((TextView) search.findViewById(R.id.approval_searcht_et_context)).setText("王");
        ListView results = search.findViewById(R.id.approval_searcht_lv_search);
        // Typing triggers the search. The test waits for its single match before tapping it.
        waitFor(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // Same innermost-first chain as before: search to department screen, then department
        // screen to form.
        shadowOf(searchFrom).receiveResult(searching, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        shadowOf(create).receiveResult(second.intent, Activity.RESULT_OK, shadowOf(searchFrom).getResultIntent());

        // The origin field of item row 0 opens the city list with type 2. The picked place comes
        // back as a UnifiedBase extra.
        row(create, R.id.approval_create_lv_approval, 0).findViewById(R.id.approval_create_tv_from).performClick();
        ShadowActivity.IntentForResult city = next(create);
        assertEquals(CityListActivity.class.getName(), city.intent.getComponent().getClassName());
        assertEquals(2, city.intent.getIntExtra("type", -1));
        shadowOf(create).receiveResult(city.intent, Activity.RESULT_OK, data("UnifiedBase", new UnifiedBase("上海")));
        // The start and end date fields each take one CalendarDate list as their answer.
        row(create, R.id.approval_create_lv_approval, 0).findViewById(R.id.approval_create_tv_start).performClick();
        shadowOf(create).receiveResult(next(create).intent, Activity.RESULT_OK, data("CalendarDate", day("2030-05-01")));
        row(create, R.id.approval_create_lv_approval, 0).findViewById(R.id.approval_create_tv_end).performClick();
        shadowOf(create).receiveResult(next(create).intent, Activity.RESULT_OK, data("CalendarDate", day("2030-05-03")));
        // A freshly built row 0 shows the city delivered above, so the form kept it.
        assertEquals("上海", ((TextView) row(create, R.id.approval_create_lv_approval, 0).findViewById(R.id.approval_create_tv_from)).getText().toString());

        // A successful commit shows the success toast and finishes the form with RESULT_OK.
        click(create, R.id.approval_create_tbv_commit);
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The backend stores submitted flows as a JSON array under the flows URL. This takes the
        // first one.
        JsonObject flow = backend.get(ApiUrls.APPROVE_FLOWS).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("酒店审批", flow.get("name").getAsString());
        assertEquals("出差", flow.get("af_type").getAsString());
        assertEquals("出差住宿", flow.get("memo").getAsString());
        // The first node carries the organization id of the person picked from the seeded
        // department, which is 2.
        assertEquals(2, flow.getAsJsonArray("approve_flow_nodes").get(0).getAsJsonObject().get("userorganization_id").getAsInt());
        JsonObject item = flow.getAsJsonArray("approve_flow_orders").get(0).getAsJsonObject();
        assertEquals("hotel", item.get("order_type").getAsString());
        assertEquals("上海", item.get("hotel_place").getAsString());
        // Dates are sent with a midnight time appended to the picked day.
        assertEquals("2030-05-01 00:00:00", item.get("begin_at").getAsString());
        assertEquals("2030-05-03 00:00:00", item.get("end_at").getAsString());

        // A new main screen lists the submitted flow on the approvals tab. The adapter may be null
        // until loading ends, so both conditions are polled.
        Activity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        click(main, R.id.rl_tab_2);
        ListView mine = main.findViewById(R.id.approval_fragment_lv);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        View listed = mine.getAdapter().getView(0, null, mine);
        assertEquals("张三发起的酒店审批", ((TextView) listed.findViewById(R.id.fragment_approval_tv_name)).getText().toString());
        assertEquals("待审核", ((TextView) listed.findViewById(R.id.fragment_approval_tv_status)).getText().toString());

        // its approver (李四, whose detail this stands for) passes it; then its item books the hotel
        flow.addProperty("can_approve", true);
        // The detail screen loads the flow by the id the backend gave it.
        Activity pending = detail(flow.get("id").getAsInt());
        // The bottom bar holding pass and reject becomes visible once the loaded flow may be
        // approved by the viewer.
        waitFor(() -> pending.findViewById(R.id.approval_detail_ll_bottom).getVisibility() == View.VISIBLE);
        // Item dates are shown as yyyy-MM-dd, without the time sent at submit.
        assertEquals("2030-05-01", ((TextView) row(pending, R.id.approval_detail_lv_approval, 0).findViewById(R.id.approval_create_tv_start)).getText().toString());
        assertEquals("李四", ((TextView) row(pending, R.id.approval_detail_lv_person, 1).findViewById(R.id.approval_node_tv_name)).getText().toString());
        assertEquals("审核中", ((TextView) row(pending, R.id.approval_detail_lv_person, 1).findViewById(R.id.approval_node_tv_step)).getText().toString());
        assertEquals("王五", ((TextView) row(pending, R.id.approval_detail_lv_person, 2).findViewById(R.id.approval_node_tv_name)).getText().toString());
        // Passing finishes the detail screen.
        click(pending, R.id.approval_detail_tv_pass);
        waitFor(pending::isFinishing);
        // the second step (王五's) still awaits approval; once he passes it too, the flow is passed
        flow.addProperty("can_approve", true);
        // A second detail for the same flow shows step two still in review, and passes it.
        Activity stepTwo = detail(flow.get("id").getAsInt());
        waitFor(() -> stepTwo.findViewById(R.id.approval_detail_ll_bottom).getVisibility() == View.VISIBLE);
        assertEquals("审核中", ((TextView) row(stepTwo, R.id.approval_detail_lv_person, 2).findViewById(R.id.approval_node_tv_step)).getText().toString());
        click(stepTwo, R.id.approval_detail_tv_pass);
        waitFor(stepTwo::isFinishing);
        Activity passed = detail(flow.get("id").getAsInt());
        ListView items = passed.findViewById(R.id.approval_detail_lv_approval);
        waitFor(() -> items.getAdapter().getCount() == 1);
        View approver = row(passed, R.id.approval_detail_lv_person, 1);
        assertEquals("已审核", ((TextView) approver.findViewById(R.id.approval_node_tv_step)).getText().toString());
        // A time text of length 10 fits a yyyy-MM-dd date for the pass.
        assertEquals(10, ((TextView) approver.findViewById(R.id.approval_node_tv_time)).getText().length());
        assertEquals("已审核", ((TextView) row(passed, R.id.approval_detail_lv_person, 2).findViewById(R.id.approval_node_tv_step)).getText().toString());
        // On a passed flow, the hotel item's book button opens hotel booking carrying that item's
        // flow order id.
        row(passed, R.id.approval_detail_lv_approval, 0).findViewById(R.id.approval_create_tv_book).performClick();
        Intent booking = BusTesting.started(passed, HotelBookActivity.class);
        assertEquals(item.get("id").getAsInt(), booking.getIntExtra("approve_flow_order_id", -1));
    }

    @Test
    public void incompleteFormsAreRefusedOneRuleAtATime() {
        // Commit checks one rule at a time and stops at the first failure. An empty form fails on
        // the memo.
        Activity create = create(6);
        click(create, R.id.approval_create_tbv_commit);
        assertEquals("请填写审批说明", ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.approval_create_et_memo)).setText("出差住宿");
        click(create, R.id.approval_create_tbv_commit);
        // With a memo, the first approver is checked next.
        assertEquals("请选择一级审批人", ShadowToast.getTextOfLatestToast());
        row(create, R.id.approval_create_lv_person, 1).findViewById(R.id.approval_node_iv_head).performClick();
        // The person result is delivered straight to the form, skipping the picker screens.
        shadowOf(create).receiveResult(next(create).intent, Activity.RESULT_OK, data("ApprovalPerson", new ApprovalPerson(5, "李四")));
        row(create, R.id.approval_create_lv_approval, 0);
        click(create, R.id.approval_create_tbv_commit);
        // With memo and approver set, the empty item row fails the completeness check.
        assertEquals("请填写完整审批信息", ShadowToast.getTextOfLatestToast());

        row(create, R.id.approval_create_lv_approval, 0).findViewById(R.id.approval_create_tv_from).performClick();
        shadowOf(create).receiveResult(next(create).intent, Activity.RESULT_OK, data("UnifiedBase", new UnifiedBase("上海")));
        // Each row holds a start date, an end date and the expected toast. Start after end comes
        // first, then start equal to end.
        String[][] ranges = {{"2030-05-03", "2030-05-01", "起始时间不能大于结束时间"}, {"2030-05-03", "2030-05-03", "起始时间不能等于结束时间"}};
        for (String[] range : ranges) {
            row(create, R.id.approval_create_lv_approval, 0).findViewById(R.id.approval_create_tv_start).performClick();
            shadowOf(create).receiveResult(next(create).intent, Activity.RESULT_OK, data("CalendarDate", day(range[0])));
            row(create, R.id.approval_create_lv_approval, 0).findViewById(R.id.approval_create_tv_end).performClick();
            shadowOf(create).receiveResult(next(create).intent, Activity.RESULT_OK, data("CalendarDate", day(range[1])));
            row(create, R.id.approval_create_lv_approval, 0);
            click(create, R.id.approval_create_tbv_commit);
            assertEquals(range[2], ShadowToast.getTextOfLatestToast());
        }
        // No check passed, so the form is still open and nothing was stored under the flows URL.
        assertFalse(create.isFinishing());
        assertNull(backend.get(ApiUrls.APPROVE_FLOWS));
    }

    @Test
    public void removingABusItemMovesTheLaterOriginsWithIt() {
        // Type 5 is the bus form: its pickers carry city_type and open the bus city screen.
        Activity create = create(5);
        // Adds a second item, which appears at index 1.
        click(create, R.id.approval_create_tv_add_approval);
        row(create, R.id.approval_create_lv_approval, 1).findViewById(R.id.approval_create_tv_from).performClick();
        Intent origin = next(create).intent;
        // The origin picker asks for departure cities (city_type 1).
        assertEquals(1, origin.getIntExtra("city_type", -1));
        BusCity wuhan = new BusCity("武汉");
        // The answer carries both a UnifiedBase and a BusCity, so the form gets the place name and
        // the bus city object.
        shadowOf(create).receiveResult(origin, Activity.RESULT_OK,
                data("UnifiedBase", new UnifiedBase("武汉")).putExtra("BusCity", wuhan));

        // On this form, the book button of row 0 removes that item, leaving one row.
        row(create, R.id.approval_create_lv_approval, 0).findViewById(R.id.approval_create_tv_book).performClick();
        assertEquals(1, ((ListView) create.findViewById(R.id.approval_create_lv_approval)).getAdapter().getCount());
        // The remaining item, formerly at index 1, now sits at index 0. Its destination picker
        // (city_type 2) is passed the origin chosen for it as "from".
        row(create, R.id.approval_create_lv_approval, 0).findViewById(R.id.approval_create_tv_arrive).performClick();
        Intent destination = next(create).intent;
        assertEquals(BusCityActivity.class.getName(), destination.getComponent().getClassName());
        assertEquals(2, destination.getIntExtra("city_type", -1));
        assertEquals("武汉", ((BusCity) destination.getSerializableExtra("from")).Name);
    }

    @Test
    public void anApproverIsPickedFromADepartmentOrBySearch() {
        // Department 3 holds three users. Only one of them (id 5) is listed on the staff screen,
        // as the count of 1 further down shows.
        backend.put(ApiUrls.ORGANIZATION_DEPARTMENTS, map("departments", Arrays.asList(map("id", 3, "name", "财务"))));
        backend.put(ApiUrls.ORGANIZATION_DEPARTMENT + 3, map("users", Arrays.asList(
                map("id", 5, "name", "李四"), map("id", 1, "name", "张三"), map("id", 6, "name", ""))));
        // Starts with a null ApprovalPerson extra, meaning no approver is chosen yet.
        Activity depart = Robolectric.buildActivity(ApprovalDepartActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ApprovalDepartActivity.class).putExtra("ApprovalPerson", (ApprovalPerson) null)).setup().get();
        ListView departments = depart.findViewById(R.id.approval_depart_lv_depart);
        waitFor(() -> departments.getAdapter().getCount() == 1);
        departments.performItemClick(departments.getAdapter().getView(0, null, departments), 0, 0);
        Intent staff = next(depart).intent;
        assertEquals(ApprovalPersonActivity.class.getName(), staff.getComponent().getClassName());

        Activity person = Robolectric.buildActivity(ApprovalPersonActivity.class, staff).setup().get();
        // The staff screen's title is the department name with a fixed suffix.
        assertEquals("财务部门", ((TextView) person.findViewById(R.id.toolbar_tv_title)).getText().toString());
        ListView people = person.findViewById(R.id.approval_person_lv_person);
        waitFor(() -> people.getAdapter().getCount() == 1);
        // Confirming with nothing selected shows a toast and returns nothing.
        click(person, R.id.approval_person_tbv_sure);
        assertEquals("请先选择审批人", ShadowToast.getTextOfLatestToast());
        row(person, R.id.approval_person_lv_person, 0).findViewById(R.id.approval_person_v_top).performClick();
        click(person, R.id.approval_person_tbv_sure);
        ApprovalPerson chosen = (ApprovalPerson) shadowOf(person).getResultIntent().getSerializableExtra("ApprovalPerson");
        assertEquals("李四", chosen.name);

        // When the department screen gets the person, it finishes and sets the same person as its
        // own result.
        shadowOf(depart).receiveResult(staff, Activity.RESULT_OK, shadowOf(person).getResultIntent());
        assertTrue(depart.isFinishing());
        assertEquals(5, ((ApprovalPerson) shadowOf(depart).getResultIntent().getSerializableExtra("ApprovalPerson")).id);

        // Two matches are stored. After the second, longer text, the list holds one entry, the one
        // tapped.
        backend.put(ApiUrls.USER_ORGANIZATION_SEARCH, map("users", Arrays.asList(map("id", 7, "name", "王五"), map("id", 8, "name", "王六"))));
        click(depart, com.boling.enterprisehouse100.R.id.toolbar_iv_right);
        Activity search = Robolectric.buildActivity(ApprovalSearchActivity.class, next(depart).intent).setup().get();
        ((TextView) search.findViewById(R.id.approval_searcht_et_context)).setText("王");
        ((TextView) search.findViewById(R.id.approval_searcht_et_context)).setText("王五");
        ListView results = search.findViewById(R.id.approval_searcht_lv_search);
        waitFor(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertEquals("王五", ((ApprovalPerson) shadowOf(search).getResultIntent().getSerializableExtra("ApprovalPerson")).name);
    }

    /**
     * Adds one flow with the given id, status and can_approve, plus one node and the given item.
     * Its number is "AF" plus the id. Its created_at has a date part that the detail shows alone.
     */
    private void approval(int id, String status, boolean canApprove, Map<String, Object> item) {
        backend.add(ApiUrls.APPROVE_FLOWS, map("id", id, "no", "AF" + id, "status", status, "can_approve", canApprove,
                "af_type", "采购", "memo", "办公用品", "created_at", "2030-04-01 09:00:00", "owner_name", "张三",
                "approve_flow_nodes", Arrays.asList(map("user_name", "李四", "status", "审核中")),
                "approve_flow_orders", Arrays.asList(item)));
    }

    /**
     * Opens the detail screen for a flow id, fully set up.
     */
    private static Activity detail(int id) {
        return Robolectric.buildActivity(ApprovalDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ApprovalDetailActivity.class).putExtra("id", id)).setup().get();
    }

    @Test
    public void theDetailShowsTheFlowAndAnApproverPassesOrRejectsIt() {
        // The three flows share one item but differ in status and can_approve. This lets pass,
        // reject and read-only be checked in turn.
        Map<String, Object> item = map("id", 70, "order_type", "jd", "begin_at", "2030-05-01 00:00:00", "end_at", "2030-05-09 00:00:00");
        approval(7, "待审核", true, item);
        approval(8, "审核中", true, item);
        approval(9, "已审核", false, item);

        Activity pass = detail(7);
        TextView memo = pass.findViewById(R.id.approval_detail_tv_memo);
        // The memo fills once the flow has loaded. Waiting on it makes the checks below read
        // loaded data.
        waitFor(() -> memo.getText().length() > 0);
        assertEquals("办公用品", memo.getText().toString());
        assertEquals("AF7", ((TextView) pass.findViewById(R.id.approval_detail_tv_no)).getText().toString());
        assertEquals("2030-04-01", ((TextView) pass.findViewById(R.id.approval_detail_tv_create_time)).getText().toString());
        // The one stored node shows as two rows in the approver list.
        assertEquals(2, ((ListView) pass.findViewById(R.id.approval_detail_lv_person)).getAdapter().getCount());
        // Flow 7 has can_approve set, so the pass and reject bar is shown.
        assertEquals(View.VISIBLE, pass.findViewById(R.id.approval_detail_ll_bottom).getVisibility());
        click(pass, R.id.approval_detail_tv_pass);
        waitFor(pass::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pass).getResultCode());
        // The pass is stored on the flow's info URL with the passed status and the "processed"
        // scope.
        assertEquals("已审核", backend.get(ApiUrls.APPROVE_FLOW_INFO + 7).getAsJsonObject().get("status").getAsString());
        assertEquals("processed", backend.get(ApiUrls.APPROVE_FLOW_INFO + 7).getAsJsonObject().get("scope").getAsString());

        Activity reject = detail(8);
        waitFor(() -> reject.findViewById(R.id.approval_detail_ll_bottom).getVisibility() == View.VISIBLE);
        // The reject button stores the rejected status for flow 8.
        click(reject, R.id.approval_detail_tv_refund);
        waitFor(reject::isFinishing);
        assertEquals("已拒绝", backend.get(ApiUrls.APPROVE_FLOW_INFO + 8).getAsJsonObject().get("status").getAsString());

        Activity done = detail(9);
        TextView doneMemo = done.findViewById(R.id.approval_detail_tv_memo);
        waitFor(() -> doneMemo.getText().length() > 0);
        // With can_approve false, the bar stays hidden even after loading.
        assertEquals(View.GONE, done.findViewById(R.id.approval_detail_ll_bottom).getVisibility());
    }

    @Test
    public void anApprovedItemBooksWithItsFlowOrderId() {
        // The two flows differ only in can_use. That flag decides whether the item's book button
        // is enabled.
        approval(7, "已审核", false, map("id", 70, "order_type", "jd", "can_use", true,
                "begin_at", "2030-05-01 00:00:00", "end_at", "2030-05-09 00:00:00"));
        approval(8, "已审核", false, map("id", 80, "order_type", "jd", "can_use", false,
                "begin_at", "2030-05-01 00:00:00", "end_at", "2030-05-09 00:00:00"));
        Activity usable = detail(7);
        ListView items = usable.findViewById(R.id.approval_detail_lv_approval);
        waitFor(() -> items.getAdapter().getCount() == 1);
        TextView book = row(usable, R.id.approval_detail_lv_approval, 0).findViewById(R.id.approval_create_tv_book);
        // A "jd" item labels its button as going to purchase.
        assertEquals("去采购", book.getText().toString());
        book.performClick();
        waitFor(() -> shadowOf(usable).peekNextStartedActivity() != null);
        Intent purchase = shadowOf(usable).getNextStartedActivity();
        assertEquals(JDActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals(70, purchase.getIntExtra("approve_flow_order_id", -1));
        // The purchase screen gets the item's end_at as its end date.
        assertEquals("2030-05-09", ((CalendarDate) purchase.getSerializableExtra("end_calendar")).yyyy_MM_dd);

        Activity spent = detail(8);
        ListView spentItems = spent.findViewById(R.id.approval_detail_lv_approval);
        waitFor(() -> spentItems.getAdapter().getCount() == 1);
        // An item with can_use false has a disabled book button.
        assertFalse(row(spent, R.id.approval_detail_lv_approval, 0).findViewById(R.id.approval_create_tv_book).isEnabled());
    }

    @Test
    public void anExpressApprovalIsOfferedAndBooksThroughExpress() {
        // An "express" item books through the express screen with its flow order id.
        approval(7, "已审核", false, map("id", 70, "order_type", "express", "can_use", true,
                "begin_at", "2030-05-01 00:00:00", "end_at", "2030-05-09 00:00:00"));
        Activity usable = detail(7);
        ListView items = usable.findViewById(R.id.approval_detail_lv_approval);
        waitFor(() -> items.getAdapter().getCount() == 1);
        row(usable, R.id.approval_detail_lv_approval, 0).findViewById(R.id.approval_create_tv_book).performClick();
        waitFor(() -> shadowOf(usable).peekNextStartedActivity() != null);
        Intent express = shadowOf(usable).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
        assertEquals(70, express.getIntExtra("approve_flow_order_id", -1));

        // Tile 8 of the type dialog opens the express approval form.
        Activity create = pickType(8);
        assertEquals("快递审批", ((TextView) create.findViewById(R.id.toolbar_tv_title)).getText().toString());
    }

    @Test
    public void anInternationalFlightFromAnApprovalSearchesWithBothCities() {
        // An international flight item carries origin and destination places. The search screen
        // started from it uses them.
        approval(7, "已审核", false, map("id", 70, "order_type", "inter_flight", "can_use", true, "inter_fly_begin_place", "上海",
                "inter_fly_end_place", "东京", "begin_at", "2030-05-01 00:00:00", "end_at", "2030-05-09 00:00:00"));
        Activity usable = detail(7);
        ListView items = usable.findViewById(R.id.approval_detail_lv_approval);
        waitFor(() -> items.getAdapter().getCount() == 1);
        row(usable, R.id.approval_detail_lv_approval, 0).findViewById(R.id.approval_create_tv_book).performClick();
        waitFor(() -> shadowOf(usable).peekNextStartedActivity() != null);
        Intent search = shadowOf(usable).getNextStartedActivity();
        assertEquals(FlightServiceActivity.class.getName(), search.getComponent().getClassName());

        // a flight on the approval's route and day, so that the search ends on its list and polls no more
        backend.put(ApiUrls.getInternationalFlightUrl(null, null, null, null, "", "", null), map("flight_result", Arrays.asList(map("flightId", "CA929",
                "displayPrice", "3000", "flightDetails", Arrays.asList(map("segments", Arrays.asList(map("airlineName", "国航", "flightNo", "CA929",
                        "org", map("time", "2030-05-01 08:30", "name", "浦东机场", "cityName", "上海"),
                        "dst", map("time", "2030-05-01 12:30", "name", "成田机场", "cityName", "东京")))))))));
        // A copy-on-write list because the interceptor adds from OkHttp's threads while the test
        // thread reads it.
        List<String> sent = new CopyOnWriteArrayList<>();
        OkHttpClient client = HttpRequests.getInstance().getClient();
        // Swaps in a client that records each request URL and then sends the request unchanged.
        HttpRequests.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            sent.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build());
        try {
            // The wait ends only when the flight query was sent and the wait dialog has closed.
            FlightServiceActivity flights = Robolectric.buildActivity(FlightServiceActivity.class, search).setup().get();
            // the answer is awaited too, so that it is handled in this test and not in the next one's setup
            waitFor(() -> sent.stream().anyMatch(url -> url.contains("intl/flights")) && !flights.isWaitDialogShowing());
        } finally {
            // Restored in finally, so later tests use the unwrapped client even if the wait fails.
            HttpRequests.getInstance().setOkHttpClient(client);
        }
        // The query must hold both cities as lowercase pinyin.
        String url = sent.stream().filter(u -> u.contains("intl/flights")).findFirst().get();
        assertTrue(url, url.contains("query[from]=shanghai&query[to]=dongjing&"));
    }
}
