package com.elrevex.enterprisehouse100.flight.inland.activity;

import static com.elrevex.enterprisehouse100.flight.FlightTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.flight.FlightTestSupport;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.bean.BkBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBkTgqBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangeFlightBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetail;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetailVendorBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The domestic flight search opens with the cities saved by the last search; an order placed or a rebooking opens its pay screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaneBookActivityTest {

    @Test
    public void savedCitiesAreShown() {
        City from = new City("北京", "beijing");
        from.short_name = "北京";
        City to = new City("成都", "chengdu");
        to.short_name = "成都";
        PreferenceStore.saveCityHistoryEntry(RuntimeEnvironment.getApplication(), "Plane_City", "City_departure", JsonUtils.toJson(from));
        PreferenceStore.saveCityHistoryEntry(RuntimeEnvironment.getApplication(), "Plane_City", "City_Arrive", JsonUtils.toJson(to));

        PlaneBookActivity activity = Robolectric.buildActivity(PlaneBookActivity.class).setup().get();

        assertEquals("北京", ((TextView) activity.findViewById(R.id.plane_book_tv_from)).getText().toString().trim());
        assertEquals("成都", ((TextView) activity.findViewById(R.id.plane_book_tv_togo)).getText().toString().trim());
    }

    /** Clicks the button of the latest alert once it shows. */
    private static void answer(int button) throws Exception {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
    }

    @Test
    public void aPlacedOrderOpensItsPayScreenAndIsCancelledThere() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        try {
            PlaneServiceBean go = new PlaneServiceBean();
            go.carrier = "MU";
            go.actFlightNum = "MU5101";
            go.dptTime = "08:00";
            go.arf = 50;
            PlaneDetail detail = new PlaneDetail();
            detail.flight_no = "MU5101";
            detail.arf = 50;
            PlaneDetailVendorBean vendor = new PlaneDetailVendorBean();
            vendor.price = 1000;
            vendor.cabin = "Y";
            BkBean policy = new BkBean();
            policy.print_price = "1000";
            policy.tgq_show_data = new PlaneBkTgqBean();
            policy.tgq_show_data.tgqText = "起飞前2小时外退票收取10%手续费";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderActivity.class)
                    .putExtra("CalendarDate", new CalendarDate()).putExtra("mGo", go).putExtra("from", new City("北京", "beijing"))
                    .putExtra("togo", new City("上海", "shanghai")).putExtra("PlaneDetail", detail).putExtra("Vendor", vendor)
                    .putExtra("PlaneBkBean", policy).putExtra("approve_flow_order_id", -1);
            backend.put(ApiUrls.BAGGAGE, JsonParser.parseString("{\"specialRules\":[\"免费托运行李额20KG\"]}"));
            Activity form = Robolectric.buildActivity(PlaneOrderActivity.class, intent).setup().get();
            waitUntil(() -> "暂无相关保险".equals(((TextView) form.findViewById(R.id.insurance_name)).getText().toString()));
            waitUntil(() -> {
                form.findViewById(R.id.luggage_rule).performClick();
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            });
            assertEquals("免费托运行李额20KG", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            CommonContact passenger = new CommonContact();
            passenger.name = "王五";
            passenger.birthday = "1990-01-01";
            Certificate card = new Certificate();
            card.flight_id_type = "NI";
            card.no = "110101199001011234";
            card.isSelect = true;
            passenger.certificates = new ArrayList<>(Arrays.asList(card));
            form.findViewById(R.id.add_passenger).performClick();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("CommonContact", new ArrayList<>(Arrays.asList(passenger))));
            form.findViewById(R.id.pay).performClick();
            answer(DialogInterface.BUTTON_NEGATIVE);

            waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
            Intent payIntent = shadowOf(form).getNextStartedActivity();
            assertEquals(PlaneOrderPayActivity.class.getName(), payIntent.getComponent().getClassName());
            Activity pay = Robolectric.buildActivity(PlaneOrderPayActivity.class, payIntent).setup().get();
            String no = backend.get("api/flight/orders").getAsJsonArray().get(0).getAsJsonObject().get("no").getAsString();
            assertEquals("订单编号:" + no, ((TextView) pay.findViewById(R.id.order_number)).getText().toString());
            assertEquals("待支付", ((TextView) pay.findViewById(R.id.order_status)).getText().toString());

            pay.findViewById(R.id.cancel_order).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            waitUntil(() -> "已取消".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            answer(DialogInterface.BUTTON_POSITIVE);
            waitUntil(() -> "已取消".equals(((TextView) pay.findViewById(R.id.order_status)).getText().toString()));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aRebookingIsPlacedAsItsOwnOrderAwaitingPayment() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        try {
            backend.add(ApiUrls.FLIGHT_ORDER, JsonParser.parseString(("{'no':'F1','amount':'1050','service_order':{'flight_num':'MU5101',"
                    + "'state':'出票完成','tgq_show_data':{'tgqText':'不得签转'},'flight_order_passengers':[{'name':'王五'}]}}").replace('\'', '"')));
            PlaneChangeFlightBean flight = new PlaneChangeFlightBean();
            flight.flightNo = "MU5103";
            flight.allFee = 150;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderPayActivity.class).putExtra("psId", "1")
                    .putExtra("keyword", "").putExtra("cause_id", "1").putExtra("psNum", 1).putExtra("air", flight)
                    .putExtra("order_no", "F1").putExtra("cd", new CalendarDate()).putExtra("tag", true);
            Activity pay = Robolectric.buildActivity(PlaneOrderPayActivity.class, intent).setup().get();
            waitUntil(() -> "改签待支付".equals(((TextView) pay.findViewById(R.id.order_status)).getText().toString()));
            String no = backend.get(ApiUrls.FLIGHT_ORDER).getAsJsonArray().get(1).getAsJsonObject().get("no").getAsString();
            assertEquals("订单编号:" + no, ((TextView) pay.findViewById(R.id.order_number)).getText().toString());
        } finally {
            backend.stop();
        }
    }
}
