/*
 * Drives the bus order form under Robolectric, from a chosen schedule through passenger picking,
 * insurance and speed add-ons, remarks and submit. It then follows the created order into the
 * detail screen for a coupon, company pay and refund. Each test starts a Backend stub, signs in,
 * and seeds four revenues (two insurances, a none choice and a speed add-on) plus one project.
 * form() then seeds two schedule checks and opens the form with a BusService and a ScheduleVerify.
 * Submitted orders are read back from the stub to check what the form sent, and two tests open the
 * insurance list and return its choice to the form.
 */
package com.elrevex.enterprisehouse100.bus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bus.bean.BusRevenue;
import com.elrevex.enterprisehouse100.bus.bean.BusService;
import com.elrevex.enterprisehouse100.bus.bean.ScheduleVerify;
import com.elrevex.enterprisehouse100.flight.FlightTestSupport;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.alertMessage;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.signIn;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static com.elrevex.enterprisehouse100.bus.BusTesting.count;
import static com.elrevex.enterprisehouse100.bus.BusTesting.intent;
import static com.elrevex.enterprisehouse100.bus.BusTesting.json;
import static com.elrevex.enterprisehouse100.bus.BusTesting.row;
import static com.elrevex.enterprisehouse100.bus.BusTesting.started;
import static com.elrevex.enterprisehouse100.bus.BusTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bus order form (passengers, pick-up contact, insurance, speed add-on, total, submit) and the insurance list. */
@RunWith(RobolectricTestRunner.class)
public class BusOrderTest {
    /**
     * Built once, so the seeding in start and the removal in the third test address the same stub
     * entry.
     */
    private static final String REVENUES = ApiUrls.getBusRevenuesUrl("", "", "", "", "", "");
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = com.elrevex.enterprisehouse100.activity.CoreTesting.start();
        signIn(backend);
        // Order matters here. Index 3 is the speed add-on that the third test removes, and I2
        // comes before I1 even though the form defaults to I1.
        backend.add(REVENUES, json("{'type':'BusIns','product_id':'I2','product_name':'乘意险20','product_price':20,'ins_quota':50,'product_detail':'<p>条款</p>'}"));
        backend.add(REVENUES, json("{'type':'BusIns','product_id':'I1','product_name':'乘意险10','product_price':10,'ins_quota':20}"));
        // This none choice, with an empty product id and price 0, becomes the 不购买 row of the
        // insurance list.
        backend.add(REVENUES, json("{'type':'BusIns','product_id':'','product_name':'不购买','product_price':0}"));
        backend.add(REVENUES, json("{'type':'BusSpeed','product_id':'','product_name':'极速出票','product_price':3,'product_detail':'<p>加速</p>'}"));
        backend.add(ApiUrls.PROJECT_USER_PROJECTS, new ProjectCenter(5, "项目A"));
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static BusService service() {
        BusService service = new Gson().fromJson(json("{'ScheduleNo':'S1','DptStation':'上海南站','ArrStation':'杭州东站','Departure':'上海',"
                + "'Destination':'杭州','DepartureDate':'2030-05-01','DepartureTime':'08:30','DisableBuyTicketMiniute':'40',"
                + "'TicketPrice':50,'OrderTicketCount':5}"), BusService.class);
        return service;
    }

    /**
     * The mobile is 1390000000 followed by the id number's length, so both 18-digit ids here give
     * 13900000018. The single certificate is pre-selected with bus id type 1.
     */
    private static CommonContact passenger(String name, String no) {
        CommonContact contact = new CommonContact(name, "1390000000" + no.length());
        Certificate card = new Certificate();
        card.kind_name = "身份证";
        card.no = no;
        card.bus_id_type = "1";
        card.isSelect = true;
        contact.certificates = new ArrayList<>(Arrays.asList(card));
        return contact;
    }

    private BusOrderActivity form() {
        ScheduleVerify verify = new ScheduleVerify();
        verify.service_price = 5;
        verify.can_refund = 1;
        verify.refund_before_depart = 30;
        // Two checks are stored. The 130 total only works out with service price 5, so the form
        // must use the S1 entry and not the S2 one with 9.
        backend.add(ApiUrls.getBusScheduleVerifyUrl("", "", "", "", "", "", ""), json("{'schedule_no':'S2','service_price':9}"));
        backend.add(ApiUrls.getBusScheduleVerifyUrl("", "", "", "", "", "", ""), json("{'schedule_no':'S1','service_price':5,'can_refund':1,'refund_before_depart':30}"));
        Intent open = intent(BusOrderActivity.class).putExtra("BusService", service()).putExtra("ScheduleVerify", verify)
                .putExtra("approve_flow_order_id", -1);
        BusOrderActivity form = Robolectric.buildActivity(BusOrderActivity.class, open).setup().get();
        // The form counts as ready once the default insurance I1 shows, even though I2 comes first
        // in the stub.
        waitFor(() -> text(form, R.id.bus_order_tv_insurance_name).startsWith("乘意险10"));
        return form;
    }

    @Test
    public void passengersAndAddOnsMakeTheTotalAndTheOrderIsSubmittedShownPaidAndRefunded() throws Exception {
        CommonContact zhang = passenger("张三", "310101199001011234"), li = passenger("李四", "310101199202022345");
        backend.add(ApiUrls.CONTACTS, zhang);
        backend.add(ApiUrls.CONTACTS, li);
        BusOrderActivity form = form();
        // The 08:30 departure less DisableBuyTicketMiniute 40 gives the 07:50 latest purchase
        // time. The refund tip repeats refund_before_depart 30.
        assertEquals("最晚在线购票时间：2030-05-01 07:50", text(form, R.id.bus_order_tv_expect));
        assertEquals("发车前30分钟可在线退票", text(form, R.id.bus_order_tv_refund_tip));
        // Submitting with no passenger chosen is refused with an alert.
        click(form, R.id.bus_order_tv_commit);
        assertEquals("请至少选择一位乘车人", alertMessage());

        click(form, R.id.bus_order_rl_add_take);
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        // The picker is limited to 5, the same value as the schedule's OrderTicketCount.
        assertEquals(5, picker.intent.getIntExtra("range", 0));
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("CommonContact",
                new ArrayList<>(Arrays.asList(zhang, li))));
        assertEquals(2, count(form, R.id.bus_order_lv_take));
        // The first picked passenger becomes the pick-up contact by default.
        assertEquals("张三", text(form, R.id.bus_order_tv_collect_name));
        // Each passenger costs 50 ticket + 5 service + 10 insurance = 65, and two passengers give
        // 130. The speed add-on then adds 3 each, 6 in all, giving 136.
        assertEquals("¥ 130", text(form, R.id.bus_order_tv_amount));
        click(form, R.id.bus_order_iv_speed_choose);
        assertEquals("¥ 136", text(form, R.id.bus_order_tv_amount));

        // The default button on the second row moves the pick-up contact to 李四, whose mobile is
        // then typed in.
        row(form, R.id.bus_order_lv_take, 1).findViewById(R.id.bus_take_tv_def).performClick();
        assertEquals("李四", text(form, R.id.bus_order_tv_collect_name));
        ((EditText) form.findViewById(R.id.bus_order_et_contact_num)).setText("13911112222");
        click(form, R.id.bus_order_et_mark);
        ShadowActivity.IntentForResult remark = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(9, remark.intent.getIntExtra("type", 0));
        shadowOf(form).receiveResult(remark.intent, Activity.RESULT_OK, new Intent().putExtra("remark_use", "出差")
                .putExtra("remark_attri", new ProjectCenter(5, "项目A")).putExtra("remark_memo", "早班"));
        // The use, the project name and the memo from the remark screen are joined with
        // semicolons.
        assertEquals("出差;项目A;早班", text(form, R.id.bus_order_et_mark));
        click(form, R.id.bus_order_tv_commit);
        // Submit posts the order and opens its detail, and the new order number comes back in that
        // intent.
        Intent detail = started(form, BusOrderDetailActivity.class);

        JsonObject order = backend.get(ApiUrls.BUS_ORDER_DETAIL + detail.getStringExtra("order_no")).getAsJsonObject();
        assertEquals("S1", order.get("schedule_no").getAsString());
        // project_id comes from the ProjectCenter chosen as the remark attribute. The revenues
        // list the insurance first and the speed add-on second.
        assertEquals("5", order.get("project_id").getAsString());
        assertEquals("李四", order.getAsJsonObject("contact_info").get("name").getAsString());
        assertEquals("13911112222", order.getAsJsonObject("contact_info").get("mobile").getAsString());
        assertEquals(2, order.getAsJsonArray("passengers").size());
        assertEquals("I1", order.getAsJsonArray("revenues").get(0).getAsJsonObject().get("product_id").getAsString());
        assertEquals("BusSpeed", order.getAsJsonArray("revenues").get(1).getAsJsonObject().get("type").getAsString());
        assertTrue(form.isFinishing());

        backend.add(ApiUrls.COUPONS_V2, json("{'id':41,'no':'" + order.get("no").getAsString() + "','name':'满减券','price':20}"));
        // A coupon for the new order is added before its detail opens, so 136 less the coupon's 20
        // gives ¥ 116.
        BusOrderDetailActivity placed = Robolectric.buildActivity(BusOrderDetailActivity.class, detail).setup().get();
        waitFor(() -> "满减券".equals(text(placed, R.id.bus_order_detail_tv_welfare_name)));
        assertEquals("¥ 116", text(placed, R.id.bus_order_detail_tv_amount));
        assertEquals("服务费 ¥ 5", text(placed, R.id.bus_order_detail_tv_ticket_server));
        assertEquals("乘意险10X2", text(placed, R.id.bus_order_detail_tv_insurance));
        assertEquals("身份证：310101199202022345", text(row(placed, R.id.bus_order_detail_lv_passenger, 1), R.id.bus_take_tv_card));
        // The insurance and speed counts both follow the passenger count of 2. The latest refund
        // time is 30 minutes before the 08:30 departure.
        assertEquals("极速出票X2", text(placed, R.id.bus_order_detail_tv_speed));
        assertEquals("最晚在线退票时间：2030-05-01 08:00", text(placed, R.id.bus_order_detail_tv_expect));
        assertEquals("出差;项目A;早班", text(placed, R.id.bus_order_detail_tv_remark));

        // paid with the company account and the coupon, its tickets are issued and can be refunded
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        click(placed, R.id.bus_order_detail_tv_pay);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_id_type) != null);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_id_type);
        // The pay sheet lists three types, and the first is chosen.
        assertEquals(3, types.getAdapter().getCount());
        types.getAdapter().getView(0, null, types).performClick();   // 企业支付
        FlightTestSupport.keyPayCode(placed, 0, 1, 2, 3, 4, 5);
        // A new detail activity built from the same intent shows the state after payment. The
        // coupon and ¥ 116 carry over to the issued order.
        BusOrderDetailActivity issued = Robolectric.buildActivity(BusOrderDetailActivity.class, detail).setup().get();
        waitFor(() -> "出票成功".equals(text(issued, R.id.bus_order_detail_tv_order_state)));
        assertEquals("满减券", text(issued, R.id.bus_order_detail_tv_welfare_name));
        assertEquals("¥ 116", text(issued, R.id.bus_order_detail_tv_amount));
        assertEquals("退票", text(issued, R.id.bus_order_detail_tv_pay));
        click(issued, R.id.bus_order_detail_tv_pay);
        // Confirming the refund alert sends the refund, and the screen then finishes with a
        // success toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(issued::isFinishing);
        assertEquals("退票成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInsuranceListLeavesOutTheSpeedAddOnAndReturnsTheChoice() {
        BusOrderActivity form = form();
        click(form, R.id.bus_order_rl_insurance);
        ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
        // The insurance list is started with the current choice, I1, as its extra.
        assertEquals("乘意险10", ((BusRevenue) choose.intent.getSerializableExtra("BusRevenue")).product_name);

        BusRevenueActivity list = Robolectric.buildActivity(BusRevenueActivity.class, choose.intent).setup().get();
        // Four revenues are stored but only three rows appear, because the speed add-on is left
        // out.
        waitFor(() -> count(list, R.id.bus_revenue_lv_service) == 3);
        assertEquals("不购买", text(row(list, R.id.bus_revenue_lv_service, 2), R.id.bus_revenue_tv_price));
        // The tip icon on the first row opens a page titled with that product, 乘意险20.
        row(list, R.id.bus_revenue_lv_service, 0).findViewById(R.id.bus_revenue_iv_tip).performClick();
        Intent tip = started(list, RevenueTipActivity.class);
        RevenueTipActivity tipScreen = Robolectric.buildActivity(RevenueTipActivity.class, tip).setup().get();
        assertEquals("乘意险20", text(tipScreen, R.id.toolbar_tv_title));

        // Choosing 不购买 sets the list's result. Back on the form, the advice text replaces a
        // product name.
        row(list, R.id.bus_revenue_lv_service, 2).performClick();
        Intent result = shadowOf(list).getResultIntent();
        // The list's result intent is fed back to the form as though it had returned RESULT_OK.
        shadowOf(form).receiveResult(choose.intent, Activity.RESULT_OK, result);
        assertEquals("建议购买，安全出行", text(form, R.id.bus_order_tv_insurance_name));
    }

    @Test
    public void aTapOnTheSpeedIconOfARouteWithoutItKeepsTheChosenInsurance() {
        // Index 3 is the BusSpeed entry seeded in start, so the stub now offers insurance revenues
        // only.
        backend.get(REVENUES).getAsJsonArray().remove(3);   // the route offers no speed add-on
        BusOrderActivity form = form();
        click(form, R.id.bus_order_rl_insurance);
        ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
        BusRevenueActivity list = Robolectric.buildActivity(BusRevenueActivity.class, choose.intent).setup().get();
        waitFor(() -> count(list, R.id.bus_revenue_lv_service) == 3);
        // Picks I2, the first row, which changes the form away from its I1 default.
        row(list, R.id.bus_revenue_lv_service, 0).performClick();
        shadowOf(form).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertTrue(text(form, R.id.bus_order_tv_insurance_name).startsWith("乘意险20"));

        // the tap loads the add-ons again, as the speed one is missing
        click(form, R.id.bus_order_iv_speed_choose);
        // The reload is asynchronous. The test waits until no HTTP calls are running, then idles
        // the main looper so the response callbacks run before the text is read.
        waitFor(() -> HttpRequests.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The full text shows I2 still chosen, with its price of 20 per person.
        assertEquals("乘意险20¥20/人", text(form, R.id.bus_order_tv_insurance_name));
    }
}
