/*
 * Covers the coupon list screen in its two modes and the coupon detail screen, against a local
 * test backend. coupon seeds a coupon with a fixed name, price and start date, and returns the
 * same bean so a test can also pass it in an intent. With isChoice and an order id, the list
 * offers coupons for that order and returns the picked one, or none. Without extras it is the
 * welfare centre, where using a coupon opens the booking screen. WelfareTipActivity shows a single
 * coupon and refuses one that has expired.
 */
package com.elrevex.enterprisehouse100.unified.welfare;

import static com.elrevex.enterprisehouse100.unified.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity;
import com.elrevex.enterprisehouse100.unified.ServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Coupons: chosen for an order's payment, and the welfare centre reached from the "mine" tab. */
@RunWith(RobolectricTestRunner.class)
public class WelfareNewActivityTest {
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
     * Every coupon shares the name 酒店立减券 and the price 20, which the detail screen folds into its
     * title. Only the id, number, rule type and expiry vary.
     */
    private WelfareBean coupon(int id, String no, String ruleType, String expires) {
        WelfareBean coupon = new WelfareBean();
        coupon.id = id;
        coupon.no = no;
        coupon.name = "酒店立减券";
        coupon.price = 20;
        coupon.effectived_at = "2020-01-01";
        coupon.expiried_at = expires;
        coupon.rule_type_name = "酒店";
        coupon.rule_type = Collections.singletonList(ruleType);
        backend.add(ApiUrls.COUPONS_V2, coupon);
        return coupon;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.welfare_lv_);
    }

    @Test
    public void aCouponIsChosenForTheOrderBeingPaid() {
        // The hotel order H400 is seeded along with two coupons. Only coupon 1 is listed for that
        // order, not coupon 2, which has another number and the rule type TrainOrder.
        backend.add(ApiUrls.HOTEL_ORDERS, Collections.singletonMap("no", "H400"));
        coupon(1, "H400", "HotelOrder", "2099-12-31");
        coupon(2, "OTHER", "TrainOrder", "2099-12-31");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelfareNewActivity.class);
        intent.putExtra("isChoice", true);
        intent.putExtra("order_id", "H400");
        Activity screen = Robolectric.buildActivity(WelfareNewActivity.class, intent).setup().get();

        waitFor(() -> list(screen).getAdapter().getCount() == 1);
        // The header counts the listed coupons, here 1.
        assertEquals("有1张福利券可用", ((TextView) screen.findViewById(R.id.welfare_tv_use_count)).getText().toString());
        // The row's use button returns that coupon as WelfareBean with RESULT_OK.
        list(screen).getAdapter().getView(0, null, list(screen)).findViewById(R.id.welfare_tv_use).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, ((WelfareBean) shadowOf(screen).getResultIntent().getSerializableExtra("WelfareBean")).id);
    }

    @Test
    public void notUsingACouponReturnsNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelfareNewActivity.class);
        intent.putExtra("isChoice", true);
        intent.putExtra("order_id", "H401");
        // welfare_id 1 is passed although the server holds no coupons, so the list stays empty.
        intent.putExtra("welfare_id", 1);
        Activity screen = Robolectric.buildActivity(WelfareNewActivity.class, intent).setup().get();
        // The empty text is filled once the empty answer arrives.
        waitFor(() -> ((TextView) screen.findViewById(R.id.welfare_tv_empty)).getText().length() > 0);
        assertEquals("查询不到福利券哦(⊙﹏⊙)", ((TextView) screen.findViewById(R.id.welfare_tv_empty)).getText().toString());

        // The not-use row returns RESULT_OK with no WelfareBean extra.
        screen.findViewById(R.id.welfare_rl_not_use).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent().getSerializableExtra("WelfareBean"));
    }

    @Test
    public void welfareCentreSendsAHotelCouponToHotelBooking() {
        coupon(3, "C3", "hotel", "2099-12-31");
        // With no extras the screen opens as the welfare centre, titled 福利中心, and lists coupon 3.
        Activity screen = Robolectric.buildActivity(WelfareNewActivity.class).setup().get();
        waitFor(() -> list(screen).getAdapter().getCount() == 1);
        assertEquals("福利中心", ((TextView) screen.findViewById(R.id.toolbar_tv_title)).getText().toString());

        // A hotel coupon's use button opens HotelBookActivity instead of returning a result.
        list(screen).getAdapter().getView(0, null, list(screen)).findViewById(R.id.welfare_tv_use).performClick();

        assertEquals(HotelBookActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void couponDetailRefusesAnExpiredCoupon() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelfareTipActivity.class);
        // The expiry 2020-06-30 is already past, so the use button only shows the expired toast.
        intent.putExtra("WelfareBean", coupon(4, "C4", "hotel", "2020-06-30"));
        Activity expired = Robolectric.buildActivity(WelfareTipActivity.class, intent).setup().get();
        expired.findViewById(R.id.welfare_tip_tbv_use).performClick();
        assertEquals("优惠券已过期", ShadowToast.getTextOfLatestToast());

        // putExtra replaces the earlier bean on the same intent, so the second screen sees coupon
        // 5.
        intent.putExtra("WelfareBean", coupon(5, "C5", "hotel", "2099-12-31"));
        Activity valid = Robolectric.buildActivity(WelfareTipActivity.class, intent).setup().get();
        // The title joins name and price: 酒店立减券 with 20 gives 酒店立减券【立减20元】.
        assertEquals("酒店立减券【立减20元】", ((TextView) valid.findViewById(R.id.welfare_tip_tv_name)).getText().toString());
        valid.findViewById(R.id.welfare_tip_tbv_use).performClick();
        // A valid coupon's use button sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(valid).getResultCode());
    }
}
