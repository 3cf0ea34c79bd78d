/*
 * Checks the insurance picker and the booking tips screen under Robolectric, with no backend. open
 * builds the picker from two insurances, ids 7 and 8, plus the position chosen so far. The tests
 * tap rows, then read back the result intent, the started web screen or the tips list.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.count;
import static com.elrevex.enterprisehouse100.train.TrainTesting.row;
import static com.elrevex.enterprisehouse100.train.TrainTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.train.bean.TrainInsurance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Picking the trip insurance and reading the ticket-buying notes, as the order screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class TrainInsuranceActivityTest {

    /**
     * Only id and name are set, since nothing else of an insurance is read here.
     */
    private static TrainInsurance insurance(int id, String name) {
        TrainInsurance insurance = new TrainInsurance();
        insurance.id = id;
        insurance.insure_name = name;
        return insurance;
    }

    /**
     * position is the index chosen before, or -1 for none, as the order screen passes it in.
     */
    private static Activity open(int position) {
        ArrayList<TrainInsurance> insurances = new ArrayList<>();
        insurances.add(insurance(7, "火车意外险"));
        insurances.add(insurance(8, "火车综合险5元"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainInsuranceActivity.class)
                .putExtra("position", position).putExtra("TrainInsurance", insurances);
        return Robolectric.buildActivity(TrainInsuranceActivity.class, intent).setup().get();
    }

    @Test
    public void theTappedInsuranceIsReturnedAndTappingItAgainChoosesNone() {
        Activity screen = open(1);
        assertEquals(2, count(screen, R.id.train_insurance_lv));
        row(screen, R.id.train_insurance_lv, 0).performClick();
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        // -2 is a default no real result uses, so a missing extra fails the check instead of
        // passing as 0 or -1.
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("position", -2));

        Activity again = open(1);
        // Row 1 was already the chosen one, so tapping it again clears the choice and the result
        // is -1.
        row(again, R.id.train_insurance_lv, 1).performClick();
        again.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals(-1, shadowOf(again).getResultIntent().getIntExtra("position", -2));
    }

    @Test
    public void theTermsOpenInTheWebScreen() {
        Activity screen = open(0);
        row(screen, R.id.train_insurance_lv, 1).findViewById(R.id.train_insurance_iv_tip).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
        // The terms url ends with the id of the tapped insurance: 8 for row 1.
        assertTrue(web.getStringExtra("url").endsWith("front/insurances/trains/8"));
    }

    @Test
    public void theTipsListTheBookingRules() {
        Activity tips = Robolectric.buildActivity(TrainTipActivity.class).setup().get();
        assertEquals(5, count(tips, R.id.train_tip_lv));
        // The tips are fixed rules, five rows in all; row 1 holds the second rule.
        assertEquals("2、单次订单选择人数不允许超过5个", text(row(tips, R.id.train_tip_lv, 1), R.id.train_tip_tv_content));
    }
}
