/*
 * Exercises the mine tab of MainActivityKT. A scan row starts CaptureActivity for a result, scan
 * feeds a text back as that result, and the tab decides from the text whether to join a company,
 * exchange a coupon or just show the text. The backend is started for each test, but sign-in is
 * left to each test so the signed-out case can tap rows first. Outcomes are read from the latest
 * alert and from the requests and screens that follow it.
 */
package com.elrevex.enterprisehouse100.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.activity.LoginActivityKT;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.activity.SecuritySetActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.lib_zxing.activity.CaptureActivity;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareNewActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.alertMessage;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab: the user centre, joining a company by scanning its code, login first. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentKTTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = CoreTesting.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds a new main screen and switches to the mine tab; call it after signIn when the tab
     * should show the signed-in user.
     */
    private static Activity mineTab() {
        Activity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        click(main, R.id.rl_tab_3);
        return main;
    }

    /**
     * Asserts that the scanner is started for a result with request code 410, then hands the text
     * back under "result_string" with RESULT_OK, as if it had been scanned.
     */
    private static void scan(Activity main, String text) {
        click(main, R.id.mine_fragment_rl_qr);
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(410, scanner.requestCode);
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("result_string", text));
    }

    @Test
    public void scanningACompanyCodeAsksToJoinIt() {
        CoreTesting.signIn(backend);
        Activity main = mineTab();
        assertEquals("张三", ((TextView) main.findViewById(R.id.mine_fragment_tv_name)).getText().toString());

        // The code parameter of the scanned link is sent to JOIN_ORGANIZE as organization_code;
        // the body check below reads it from the stored request.
        scan(main, "http://join-test.organization.example/?code=ORG001&orgin=示例科技有限公司");

        assertEquals("申请加入企业成功", alertMessage());
        assertTrue(backend.get(ApiUrls.JOIN_ORGANIZE).toString().contains("\"organization_code\":\"ORG001\""));
    }

    @Test
    public void anyOtherScannedTextIsShown() {
        CoreTesting.signIn(backend);
        Activity main = mineTab();

        // Text that matches no known form is shown unchanged.
        scan(main, "hello");

        assertEquals("hello", alertMessage());
    }

    @Test
    public void aMerchantLikeTextWithoutItsColonIsShown() {
        CoreTesting.signIn(backend);
        Activity main = mineTab();

        // Without the colon between its parts, the merchant text is not taken as an exchange and
        // is shown as it is.
        scan(main, "mod=shop no=12");

        assertEquals("mod=shop no=12", alertMessage());
    }

    @Test
    public void signedOutEveryRowAsksForLogin() {
        // While signed out, the about row leads to login instead of its own screen.
        Activity main = mineTab();
        click(main, R.id.mine_fragment_rl_about);
        assertEquals(LoginActivityKT.class.getName(), nextScreen(main));

        // Signing in on the same screen is enough for the next row to open its own screen, so the
        // login state is read at click time.
        CoreTesting.signIn(backend);
        click(main, R.id.mine_fragment_rl_security);
        assertEquals(SecuritySetActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void aMerchantCodeExchangesAWelfareAndOpensTheWelfareCentre() {
        CoreTesting.signIn(backend);
        // The stored exchange record carries the no that the scanned text names after its colon;
        // its name appears in the alert.
        backend.add(ApiUrls.COUPON_EXCHANGE, Map.of("no", "12", "name", "打车券"));
        Activity main = mineTab();

        scan(main, "mod=shop:no=12");

        assertEquals("兑换成功：打车券", alertMessage());
        // Confirming the alert starts WelfareNewActivity for a result with request code 400; idle
        // runs the click's posted work first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult welfare = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WelfareNewActivity.class.getName(), welfare.intent.getComponent().getClassName());
        assertEquals(400, welfare.requestCode);
    }

    @Test
    public void aCodeIsRedeemedOnceAndItsCouponAwaitsUse() {
        CoreTesting.signIn(backend);
        // This record also carries a price beside its no and name.
        backend.add(ApiUrls.COUPON_EXCHANGE, Map.of("no", "C7", "name", "打车券", "price", 5));
        Activity main = mineTab();
        scan(main, "mod=shop:no=C7");
        assertEquals("兑换成功：打车券", alertMessage());

        // scanned again, the code is the stand-in's unknown code
        scan(main, "mod=shop:no=C7");
        // The second exchange of the same no fails; waitFor is needed because the answer arrives
        // asynchronously.
        CoreTesting.waitFor(() -> "兑换失败".equals(alertMessage()));
        // 福利中心 lists the coupon, awaiting use (使用中...)
        click(main, R.id.mine_fragment_rl_welfare);
        // The welfare screen is built from the intent that the row started.
        Activity welfare = Robolectric.buildActivity(WelfareNewActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ListView coupons = welfare.findViewById(R.id.welfare_lv_);
        // The list loads asynchronously and ends up holding just the one exchanged coupon.
        CoreTesting.waitFor(() -> coupons.getAdapter().getCount() == 1);
        View row = coupons.getAdapter().getView(0, null, coupons);
        assertEquals("打车券", ((TextView) row.findViewById(R.id.welfare_tv_name)).getText().toString());
        assertEquals("使用中...", ((TextView) row.findViewById(R.id.welfare_tv_use)).getText().toString());
    }
}
