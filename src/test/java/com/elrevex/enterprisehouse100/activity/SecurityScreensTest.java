/*
 * Robolectric tests of the security screens, with a user signed in through CoreTesting before each
 * test. Flows that cross screens are followed by hand: the intent a screen starts for a result is
 * used to build the next screen, and that screen's result is handed back with receiveResult. Pay
 * codes are entered by clicking the first six positions of the on-screen keypad. Each outcome is
 * read from the screen's result, its alert dialogs or the data the backend kept.
 */
package com.elrevex.enterprisehouse100.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bean.AvoidClose;
import com.elrevex.enterprisehouse100.bean.WechatUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.alertMessage;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Security settings (pay code, password-free payments), the WeChat link and the company application. */
@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest {
    /**
     * Obtained in setUp and stopped in tearDown.
     */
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
     * Reads a TextView's current text as a String.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void passwordFreePaymentsNeedThePayCodeFirst() {
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        Activity security = Robolectric.buildActivity(SecuritySetActivity.class).setup().get();
        // The labels depend on the user's details, which arrive later, so the test waits for the
        // change-code label before checking the other one.
        waitFor(() -> text(security, R.id.tv_trade_pwd_).equals("修改密码"));
        assertEquals("关闭", text(security, R.id.tv_avoid_close_));

        // Turning password-free payments on or off first asks for the pay code on
        // VerifyPayActivity.
        click(security, R.id.rl_avoid_close);
        ShadowActivity.IntentForResult verify = shadowOf(security).getNextStartedActivityForResult();
        assertEquals(VerifyPayActivity.class.getName(), verify.intent.getComponent().getClassName());
        Activity pin = Robolectric.buildActivity(VerifyPayActivity.class, verify.intent).setup().get();
        GridView keys = pin.findViewById(R.id.verify_pay_gv_keybord);
        // Clicks keypad positions 0 to 5 through the grid's item click path; the check below
        // succeeds only if these six presses spell the seeded 123456.
        for (int i = 0; i < 6; i++) {
            keys.performItemClick(keys.getAdapter().getView(i, null, keys), i, i);
        }
        // After six presses the sixth slot shows a mask instead of the digit.
        assertEquals("*", text(pin, R.id.verify_pay_tv_tab_5));
        waitFor(pin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        // Handing back RESULT_OK makes the security screen go on to the password-free payment
        // screen, started with request code 200.
        shadowOf(security).receiveResult(verify.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult avoid = shadowOf(security).getNextStartedActivityForResult();
        assertEquals(200, avoid.requestCode);
        Activity avoidClose = Robolectric.buildActivity(AvoidCloseActivity.class, avoid.intent).setup().get();
        click(avoidClose, R.id.avoid_close_iv_select);
        // Selecting the option sets its result later, so the test waits for RESULT_OK, then
        // requires an AvoidClose with small_payment on.
        waitFor(() -> shadowOf(avoidClose).getResultCode() == Activity.RESULT_OK);
        assertTrue(((AvoidClose) shadowOf(avoidClose).getResultIntent().getSerializableExtra("AvoidClose")).small_payment);
    }

    @Test
    public void aPayCodeSetOnItsScreenIsTheOneCheckedAndAWrongOneIsRefused() {
        // The screen is given update 0 and must accept the new code once both fields match.
        Activity set = Robolectric.buildActivity(SetPayCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetPayCodeActivity.class).putExtra("update", 0)).setup().get();
        ((EditText) set.findViewById(R.id.et_input_new_pwd)).setText("654321");
        ((EditText) set.findViewById(R.id.et_input_re_new_pwd)).setText("654321");
        click(set, R.id.btn_confirm_update);
        assertEquals("交易密码设置成功", alertMessage());

        Activity pin = Robolectric.buildActivity(VerifyPayActivity.class).setup().get();
        GridView keys = pin.findViewById(R.id.verify_pay_gv_keybord);
        // These are the same six presses that verified 123456 in the test above; they do not spell
        // 654321, so the check must fail with an alert and the screen must stay open.
        for (int i = 0; i < 6; i++) {
            keys.performItemClick(keys.getAdapter().getView(i, null, keys), i, i);
        }
        waitFor(() -> "密码不正确".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(pin.isFinishing());
    }

    @Test
    public void weChatIsLinkedToTheAccount() {
        Map<String, Object> wechat = new HashMap<>();
        wechat.put("openid", "o-1");
        wechat.put("nickname", "微信用户");
        backend.put(ApiUrls.AUTH_WECHAT_USER, wechat);
        Activity linked = Robolectric.buildActivity(AccountAssociatedActivity.class).setup().get();
        // Before linking, the state reads as not yet linked.
        assertEquals("立即关联", text(linked, R.id.account_associated_tv_state));

        // Here the WeChat login broadcast is handled as a request to link, and the screen starts
        // the binding screen for a result.
        LocalBroadcastManager.getInstance(linked).sendBroadcast(new Intent("com.elrevex.enterprisehouse100.login.weixin")
                .putExtra("wechat_login_code", "code-1"));
        // peek leaves the intent in place, so the get below can still read it.
        waitFor(() -> shadowOf(linked).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult binding = shadowOf(linked).getNextStartedActivityForResult();
        assertEquals(100, binding.requestCode);
        assertEquals("o-1", ((WechatUser) binding.intent.getSerializableExtra("WechatUser")).openid);

        Activity bind = Robolectric.buildActivity(WechatBindingActivity.class, binding.intent).setup().get();
        click(bind, R.id.wechat_binding_tbv);
        assertEquals("关联成功", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success alert's button posts its work; idling runs it, so the binding screen has set
        // RESULT_OK before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertTrue(String.valueOf(backend.get(ApiUrls.BOUND_WECHAT)).contains("o-1"));
    }

    @Test
    public void anEmailIsBoundAndLeavingWhileItIsSentShowsNoDialog() throws Exception {
        Activity mail = Robolectric.buildActivity(BindingMailActivity.class).setup().get();
        ((EditText) mail.findViewById(R.id.et_email)).setText("zhangsan@example.com");
        click(mail, R.id.toolbar_tv_right);
        assertEquals("绑定邮箱成功！", alertMessage());
        // The email must reach the user record on the backend, not only the screen.
        assertEquals("zhangsan@example.com", backend.get("api/users/1").getAsJsonObject().get("email").getAsString());

        // Clearing the recorded dialogs lets the final null check see only dialogs shown after
        // this point.
        ShadowAlertDialog.reset();
        ActivityController<BindingMailActivity> left = Robolectric.buildActivity(BindingMailActivity.class).setup();
        ((EditText) left.get().findViewById(R.id.et_email)).setText("lisi@example.com");
        synchronized (backend) {    // the stand-in answers under its lock, so not before the screen is gone
            left.get().findViewById(R.id.toolbar_tv_right).performClick();
            // The screen is destroyed while the reply is still held back, so the reply can only
            // arrive after it is gone.
            left.pause().stop().destroy();
        }
        // Once the lock is released the reply can come; the sleep lets it arrive and the idle runs
        // anything it posts, so a late dialog would be caught.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aCompanyApplicationIsSentWithTheCodeSentToTheCell() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        // Fields and values are paired by index: company, city, name and cell.
        int[] inputs = {R.id.register_et_company, R.id.register_et_city, R.id.register_et_name, R.id.register_et_num};
        String[] values = {"新公司", "北京", "王五", "13900000000"};
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) register.findViewById(inputs[i])).setText(values[i]);
        }
        click(register, R.id.register_tv_get_code);
        waitFor(() -> backend.lastCode("13900000000") != null);
        String code = backend.lastCode("13900000000");
        ((EditText) register.findViewById(R.id.register_et_code)).setText(code.equals("000000") ? "111111" : "000000");
        click(register, R.id.register_tbv_apply);
        assertEquals("验证码错误", alertMessage());
        // A wrong code must not create the customer on the backend.
        assertFalse(String.valueOf(backend.get(ApiUrls.CUSTOMERS)).contains("新公司"));

        ((EditText) register.findViewById(R.id.register_et_code)).setText(code);
        click(register, R.id.register_tbv_apply);
        // The acceptance alert appears only after the backend answers, so the test waits for it
        // before checking that the customer was kept.
        waitFor(() -> alertMessage().startsWith("24小时内将有专业的客户经理联系您"));
        assertTrue(String.valueOf(backend.get(ApiUrls.CUSTOMERS)).contains("新公司"));
    }
}
