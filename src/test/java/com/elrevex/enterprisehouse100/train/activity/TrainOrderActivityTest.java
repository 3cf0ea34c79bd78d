/*
 * Tests the ticket order form and what follows it: sending, the order detail, paying with the
 * company account and refunding. setUp gives the backend two insurances, the second (P5) being the
 * default, and a seat map for G101 with secondseat. open starts the form as the seat screen does
 * and waits for that default to show. Passengers, seats and remarks go in by tapping a field and
 * answering the screen it starts with receiveResult. placed and paid chain the form, submit and
 * detail screens, so later tests begin from a held or issued order.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.contact;
import static com.elrevex.enterprisehouse100.train.TrainTesting.inDays;
import static com.elrevex.enterprisehouse100.train.TrainTesting.seat;
import static com.elrevex.enterprisehouse100.train.TrainTesting.text;
import static com.elrevex.enterprisehouse100.train.TrainTesting.train;
import static com.elrevex.enterprisehouse100.train.TrainTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.flight.FlightTestSupport;
import com.elrevex.enterprisehouse100.train.TrainTesting;
import com.elrevex.enterprisehouse100.train.bean.Login12306;
import com.elrevex.enterprisehouse100.train.bean.Person12306;
import com.elrevex.enterprisehouse100.train.bean.Person12306Result;
import com.elrevex.enterprisehouse100.train.bean.TrainInsurance;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.util.CertUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Filling in and sending a ticket order, started as the seats screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class TrainOrderActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TrainTesting.start();
        // Order matters here: the list index is the position the insurance picker uses, and the
        // form opens on index 1.
        backend.add(ApiUrls.TRAIN_INSURANCE, insurance("火车意外险", "10.00", "P10"));
        backend.add(ApiUrls.TRAIN_INSURANCE, insurance("火车综合险5元", "5.00", "P5"));
        // This is the seat map for G101. It names secondseat, the class code that is later sent
        // for each passenger.
        JsonObject seats = new JsonObject();
        seats.addProperty("no", "G101");
        JsonArray classes = new JsonArray();
        classes.add("secondseat");
        seats.add("seat_info", classes);
        backend.add(ApiUrls.TRAIN_CHOOSE_SEAT, seats);
    }

    @After
    public void tearDown() {
        TrainTesting.stop(backend);
    }

    /**
     * Only the name, the unit price as a string and pub_pid are set; pub_pid is what an order
     * sends as insure_id.
     */
    private static TrainInsurance insurance(String name, String price, String pid) {
        TrainInsurance insurance = new TrainInsurance();
        insurance.insure_name = name;
        insurance.insure_unit_price = price;
        insurance.pub_pid = pid;
        return insurance;
    }

    private static Activity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainOrderActivity.class)
                .putExtra("trains", train("G101", "08:00", "12:30", 270, seat("二等座", 553.5, 20), seat("一等座", 933, 6)))
                .putExtra("seat", seat("二等座", 553.5, 20)).putExtra("queryKey", "Q1")
                .putExtra("CalendarDate", inDays(2)).putExtra("approve_flow_order_id", -1);
        Activity screen = Robolectric.buildActivity(TrainOrderActivity.class, intent).setup().get();
        // The insurances arrive after start, so the form counts as ready only once the default
        // 火车综合险5元 is shown.
        waitFor(() -> "火车综合险5元".equals(text(screen, R.id.train_order_tv_insurance)));
        return screen;
    }

    /**
     * The add button starts a picker. Answering that intent with RESULT_OK and an ArrayList of
     * contacts under CommonContact is how the form takes passengers back.
     */
    private static void addPassengers(Activity screen, CommonContact... passengers) {
        screen.findViewById(R.id.train_order_rl_add_take).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("CommonContact", new ArrayList<>(Arrays.asList(passengers))));
    }

    @Test
    public void anOrderWithTwoPassengersAndChosenSeatsIsSent() throws Exception {
        Activity screen = open();
        addPassengers(screen, contact("王五", "110101199001011234"), contact("赵六", "110101199202021234"));
        // Two passengers at 553.5, each with the 5.00 default insurance: 2 × (553.5 + 5) = 2 ×
        // 558.5 = 1117.
        assertEquals("支付金额：¥1117", text(screen, R.id.train_order_tv_pay));

        Dialog seats = chooseSeats(screen);
        // The dialog also shows seat letter B, though only A and C are picked.
        assertEquals(View.VISIBLE, seats.findViewById(R.id.train_choose_tv_1B).getVisibility());
        assertEquals("已选座位号A、C", text(screen, R.id.train_order_tv_choose_type));

        remark(screen, R.id.train_order_et_mark);
        // The three remark parts are joined with semicolons, in the order use, project, memo.
        assertEquals("出差;华东项目;拜访客户", text(screen, R.id.train_order_et_mark));

        screen.findViewById(R.id.train_order_tv_submit).performClick();
        // Submitting waits on the backend, so the detail screen starts only later.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainOrderDetailNewActivity.class.getName(), detail.getComponent().getClassName());

        // The first order stored under TRAIN_ORDERS is the request the form sent. Its no must
        // match the order_no the detail screen is started with.
        JsonObject sent = ((JsonArray) backend.get(ApiUrls.TRAIN_ORDERS)).get(0).getAsJsonObject();
        assertEquals(sent.get("no").getAsString(), detail.getStringExtra("order_no"));
        // Seats are sent as row-and-letter pairs run together: 1A then 2C gives 1A2C.
        assertEquals("1A2C", sent.get("choose_seats").getAsString());
        assertEquals("Q1", sent.get("query_key").getAsString());
        // train_at goes in the yyyyMMdd form of the travel date, two days ahead.
        assertEquals(inDays(2).yyyyMMdd, sent.get("train_at").getAsString());
        JsonObject first = sent.getAsJsonArray("passengers").get(0).getAsJsonObject();
        assertEquals("110101199001011234", first.get("id_no").getAsString());
        // The class is sent as the code secondseat, not as the name 二等座.
        assertEquals("secondseat", first.get("seat_class").getAsString());
        // P5 is the pub_pid of the default insurance.
        assertEquals("P5", first.get("insure_id").getAsString());
        // The project id 12 from the remark is sent as the string 12.
        assertEquals("12", sent.get("project_id").getAsString());
    }

    /** Picks seats 1A and 2C once the train's seat map has come (a tap before it asks for it again). */
    private static Dialog chooseSeats(Activity screen) {
        // The tap sits inside the condition, so every poll taps again until the latest dialog is
        // the seat dialog.
        waitFor(() -> {
            screen.findViewById(R.id.train_order_rl_choose).performClick();
            return ShadowDialog.getLatestDialog() instanceof TrainSeatDialog;
        });
        Dialog seats = ShadowDialog.getLatestDialog();
        // 1A and 2C are picked before confirming; confirming writes them back to the form, as the
        // 已选座位号 text shows.
        seats.findViewById(R.id.train_choose_tv_1A).performClick();
        seats.findViewById(R.id.train_choose_tv_2C).performClick();
        seats.findViewById(R.id.train_choose_tv_comfirm).performClick();
        return seats;
    }

    /** Places an order of G101 (stored with its seats) for 王五 (a saved contact) and 赵六 in seats 1A and 2C; answers its detail. */
    private Activity placed() throws Exception {
        // The trains are stored as a plain list here, not in the services wrapper the seat tests
        // use.
        backend.put(ApiUrls.getTrainUrl("", "", ""), Arrays.asList(train("G101", "08:00", "12:30", 270, seat("二等座", 553.5, 20))));
        CommonContact wang = contact("王五", "110101199001011234");
        // Only 王五 is stored as a saved contact; 赵六 is not.
        backend.add(ApiUrls.CONTACTS, wang);
        Activity screen = open();
        addPassengers(screen, wang, contact("赵六", "110101199202021234"));
        chooseSeats(screen);
        screen.findViewById(R.id.train_order_tv_submit).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The detail is built from the very intent the form started, so it carries the order_no of
        // the stored order.
        Activity detail = Robolectric.buildActivity(TrainOrderDetailNewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The order number fills in after the detail request, which marks the screen as ready.
        waitFor(() -> text(detail, R.id.train_order_detail_tv_order_no).length() > 0);
        return detail;
    }

    /** Pays the held order of the detail with the company account; answers the detail opened again. */
    private Activity paid(Activity detail) throws Exception {
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        FlightTestSupport.payWithCompanyAccount(detail, R.id.train_order_detail_tbv_pay, 0, 1, 2, 3, 4, 5);
        // Payment finishes away from this screen. So the detail is built again from its own intent
        // and read once the ticket status becomes 出票成功.
        Activity issued = Robolectric.buildActivity(TrainOrderDetailNewActivity.class, detail.getIntent()).setup().get();
        waitFor(() -> "出票成功".equals(text(issued, R.id.train_order_detail_tv_ticket_status)));
        return issued;
    }

    @Test
    public void anOrderWithoutAProjectOpensItsDetailWithTheTicketAndIsPaid() throws Exception {
        Activity detail = placed();
        // Right after submit the order is held, not yet issued.
        assertEquals("占座成功", text(detail, R.id.train_order_detail_tv_order_status));
        assertEquals("G101", text(detail, R.id.train_detail_train_code));
        View ticket = TrainTesting.row(detail, R.id.train_order_detail_lv_passenger, 0);
        assertEquals("王五", text(ticket, R.id.train_order_detail_tv_name));
        // The id column joins the certificate name and the number with two spaces.
        assertEquals("身份证  110101199001011234", text(ticket, R.id.train_order_detail_tv_id_type));
        // The default insurance chosen on the form is carried over to the ticket.
        assertEquals("火车综合险5元", text(ticket, R.id.train_order_detail_tv_insurance));
        assertEquals("二等座", text(ticket, R.id.train_order_detail_tv_seat_name));

        // the seats are held: paid with the company account, the tickets are issued in the seats chosen and offer 退票 and 改签
        Activity issued = paid(detail);
        View paid = TrainTesting.row(issued, R.id.train_order_detail_lv_passenger, 0);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.train_order_detail_tbv_refund).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.train_order_detail_tbv_endorse).getVisibility());
        // Carriage and seat numbers have two digits. The seat letters keep the A and C chosen, in
        // passenger order.
        assertTrue(text(paid, R.id.train_order_detail_tv_carriage).matches("\\d\\d车"));
        assertTrue(text(paid, R.id.train_order_detail_tv_seat_number).matches("\\d\\dA"));
        assertTrue(text(TrainTesting.row(issued, R.id.train_order_detail_lv_passenger, 1), R.id.train_order_detail_tv_seat_number).matches("\\d\\dC"));
    }

    @Test
    public void oneTicketOfAPaidOrderIsRefundedWithItsPriceBackAndTheOtherStaysInUse() throws Exception {
        Activity issued = paid(placed());
        TrainTesting.row(issued, R.id.train_order_detail_lv_passenger, 0).findViewById(R.id.train_order_detail_tbv_refund).performClick();
        Activity refund = Robolectric.buildActivity(TrainRefundActivity.class, shadowOf(issued).getNextStartedActivity()).setup().get();
        // One ticket at 553.5 with a fee of 0: 553.5 − 0 = 553.5 comes back.
        assertEquals("¥ 553.5", text(refund, R.id.train_refund_tv_ticket_price));
        assertEquals("0", text(refund, R.id.train_refund_tv_poundage_price));
        assertEquals("¥ 553.5", text(refund, R.id.train_refund_tv_refund_price));
        refund.findViewById(R.id.train_refund_tbv_refund).performClick();
        // The refund screen closes itself once the backend has taken the refund.
        waitFor(refund::isFinishing);

        // A fresh detail of the same order shows the outcome. Ticket 0 is refunded, while ticket 1
        // can still be refunded or changed.
        Activity detail = Robolectric.buildActivity(TrainOrderDetailNewActivity.class, issued.getIntent()).setup().get();
        waitFor(() -> "出票成功".equals(text(detail, R.id.train_order_detail_tv_ticket_status)));
        assertEquals("已退票", text(TrainTesting.row(detail, R.id.train_order_detail_lv_passenger, 0), R.id.train_order_detail_tbv_status));
        View other = TrainTesting.row(detail, R.id.train_order_detail_lv_passenger, 1);
        assertEquals(View.VISIBLE, other.findViewById(R.id.train_order_detail_tbv_refund).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.train_order_detail_tbv_endorse).getVisibility());
        // With one ticket refunded and one in use, the order is listed once on the first tab, and
        // once again after tapping order_list_tv_wait.
        Activity list = Robolectric.buildActivity(TrainOrderListActivity.class).setup().get();
        waitFor(() -> TrainTesting.count(list, R.id.order_list_lv_train) == 1);
        list.findViewById(R.id.order_list_tv_wait).performClick();
        waitFor(() -> TrainTesting.count(list, R.id.order_list_lv_train) == 1);
    }

    /** Fills the remark as the remark screen returns it: purpose, project and memo. */
    static void remark(Activity screen, int remarkId) {
        // remark takes the id of the remark field, so the same answer can fill any form that opens
        // the remark screen through that field.
        screen.findViewById(remarkId).performClick();
        Intent remark = shadowOf(screen).getNextStartedActivity();
        // ProjectCenter 12 is the project whose id the order later sends.
        shadowOf(screen).receiveResult(remark, Activity.RESULT_OK, new Intent().putExtra("remark_use", "出差")
                .putExtra("remark_attri", new ProjectCenter(12, "华东项目")).putExtra("remark_memo", "拜访客户"));
    }

    @Test
    public void noPassengerNoOrder() throws Exception {
        Activity screen = open();
        // With no passenger, submitting stops at a toast. Nothing is stored under TRAIN_ORDERS, so
        // get answers null.
        screen.findViewById(R.id.train_order_tv_submit).performClick();
        assertEquals("请选择乘客", ShadowToast.getTextOfLatestToast());
        assertNull(backend.get(ApiUrls.TRAIN_ORDERS));
    }

    @Test
    public void aSigned12306AccountPicksPassengersFromItsOwnListAndTheirTicketsNameTheirCertificates() throws Exception {
        Activity screen = open();
        screen.findViewById(R.id.train_order_tv_12306_login).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(Login12306Activity.class.getName(), login.getComponent().getClassName());

        Login12306 account = new Login12306();
        // The account comes back encrypted twice, once with the context and once without. The form
        // still shows it as zhang12306, so it turns it back into plain text.
        account.account = CertUtils.encrypt(CertUtils.encrypt(screen, "zhang12306"));
        account.password = CertUtils.encrypt(CertUtils.encrypt(screen, "secret1"));
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("login", account));
        assertEquals("zhang12306", text(screen, R.id.train_order_tv_12306_account));
        assertEquals("退出", text(screen, R.id.train_order_tv_12306_login));

        screen.findViewById(R.id.train_order_rl_add_take).performClick();
        Intent persons = shadowOf(screen).getNextStartedActivity();
        // With an account signed in, adding passengers opens the account's traveller list instead
        // of the contact picker. The login is passed on with its account still encrypted.
        assertEquals(Train12306PersonActivity.class.getName(), persons.getComponent().getClassName());
        assertEquals(account.account, ((Login12306) persons.getSerializableExtra("login")).account);

        // a ticket for one of the account's travellers names the traveller's certificate
        Person12306 wang = new Person12306();
        wang.passengerName = "王五";
        wang.certType = 1;
        wang.certTypeName = "二代身份证";
        wang.certNo = "110101199001011234";
        Person12306Result travellers = new Person12306Result();
        travellers.memberLinkers = Arrays.asList(wang);
        // The backend keeps this traveller with the plain number.
        backend.put(ApiUrls.TRAIN_OFFICIAL_TRAVELERS, travellers);
        // A Gson round trip makes a separate copy, so encrypting its certNo leaves wang with the
        // plain number.
        Person12306 picked = new Gson().fromJson(new Gson().toJson(wang), Person12306.class);
        picked.certNo = CertUtils.encrypt(CertUtils.encrypt(screen, wang.certNo));
        shadowOf(screen).receiveResult(persons, Activity.RESULT_OK, new Intent().putExtra("Person12306", new ArrayList<>(Arrays.asList(picked))));
        screen.findViewById(R.id.train_order_tv_submit).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Activity detail = Robolectric.buildActivity(TrainOrderDetailNewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor(() -> text(detail, R.id.train_order_detail_tv_order_no).length() > 0);
        // The ticket names the certificate as certTypeName gives it and shows the plain number,
        // though the picked copy carried that number encrypted.
        assertEquals("二代身份证  110101199001011234", text(TrainTesting.row(detail, R.id.train_order_detail_lv_passenger, 0), R.id.train_order_detail_tv_id_type));
    }

    @Test
    public void anotherInsuranceChangesTheAmount() throws Exception {
        Activity screen = open();
        // One passenger at 553.5, with the default 5.00 insurance until another one is chosen.
        addPassengers(screen, contact("王五", "110101199001011234"));
        screen.findViewById(R.id.train_order_rl_insurance).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The picker is told the current choice: index 1, the default.
        assertEquals(1, pick.getIntExtra("position", -1));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("position", 0));
        assertEquals("火车意外险", text(screen, R.id.train_order_tv_insurance));
        // Index 0 is 火车意外险 at 10.00: 553.5 + 10 = 563.5.
        assertEquals("支付金额：¥563.5", text(screen, R.id.train_order_tv_pay));

        // The same pick intent is answered again, this time with -1 for no insurance, leaving the
        // bare fare of 553.5.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("position", -1));
        assertEquals("支付金额：¥553.5", text(screen, R.id.train_order_tv_pay));
    }
}
