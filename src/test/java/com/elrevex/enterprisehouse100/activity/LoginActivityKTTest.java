/*
 * Robolectric tests of signing in, from the login screen through the kept session to the main
 * screen, against a Backend from CoreTesting. No user is signed in at the start; each test signs
 * in itself, either by asking for an SMS code, reading the issued code with lastCode and typing
 * it, or by sending the WeChat login broadcast the screens listen for. When a test needs other
 * data, it changes the backend first, such as adding pay_code or organization_codes to the record
 * at api/users/1. Outcomes are read from UserLogin and UserInfo, from the intents the screens
 * start, and from toasts and alert dialogs.
 */
package com.elrevex.enterprisehouse100.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalTypeDialog;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bean.WechatUser;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.bean.user.UserLogin;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.CELL;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.alertMessage;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.nextScreen;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in with the cell and an SMS code, or with WeChat; the session is kept and the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityKTTest {
    /**
     * Obtained in setUp and stopped in tearDown.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = CoreTesting.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Activity login() {
        // The login screen is always opened with goServer true; the code-login test checks that
        // this extra is passed on to the main screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivityKT.class).putExtra("goServer", true);
        return Robolectric.buildActivity(LoginActivityKT.class, intent).setup().get();
    }

    /**
     * Sets an EditText's text directly; no key events are sent.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Asks a code for the seeded user's cell, types it and signs in, until the screen closes. */
    private void signInWithCode(Activity screen) {
        type(screen, R.id.login_et_phone, CELL);
        click(screen, R.id.login_tbv_code);
        // The code is sent asynchronously, so the test polls until the backend has issued one for
        // the cell; typing earlier would type null.
        waitFor(() -> backend.lastCode(CELL) != null);
        type(screen, R.id.login_et_code, backend.lastCode(CELL));
        click(screen, R.id.login_tbv_login);
        // A successful sign-in closes the login screen, which is what the flow waits for.
        waitFor(screen::isFinishing);
    }

    @Test
    public void codeLoginKeepsTheSessionAndOpensTheMainScreen() {
        // With a pay code, the seeded user is expected to reach the main screen with new_user
        // false; the no-pay-code test below takes the other branch.
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        Activity screen = login();
        signInWithCode(screen);

        UserLogin session = UserLogin.getUserLogin(screen);
        assertTrue(session.isLogin);
        // The token must be a non-empty string; a null token would throw here rather than fail the
        // assert.
        assertFalse(session.token.isEmpty());
        assertEquals("张三", UserInfo.getUserInfo(screen).name);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivityKT.class.getName(), main.getComponent().getClassName());
        // The defaults of getBooleanExtra oppose the expected values: goServer defaults to false
        // and new_user to true, so each assert passes only if the extra is really there with that
        // value.
        assertTrue(main.getBooleanExtra("goServer", false));
        assertFalse(main.getBooleanExtra("new_user", true));
    }

    @Test
    public void theSessionKeepsNoPassword() {
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("EnterPrise_UserLogin", Context.MODE_PRIVATE);
        // A password left by an earlier save is stored first, so saving must actively remove it,
        // not just leave it unwritten.
        kept.edit().putString("UserPass", "old-secret").commit();
        UserLogin login = new UserLogin("token-1", CELL, false);
        login.pass = "secret";
        UserLogin.saveUserLogin(RuntimeEnvironment.getApplication(), login, true);
        assertFalse(kept.contains("UserPass"));
        assertEquals("token-1", UserLogin.getUserLogin(RuntimeEnvironment.getApplication()).token);
    }

    @Test
    public void aUserWithNoPayCodeIsLedFromMineToFirstRegistration() {
        // The main screen is built before signing in, and the intent the login screen started is
        // later delivered to it with newIntent, as to a screen already running.
        ActivityController<MainActivityKT> main = Robolectric.buildActivity(MainActivityKT.class).setup();
        Activity screen = login();
        signInWithCode(screen);
        main.newIntent(shadowOf(screen).getNextStartedActivity());

        // No pay_code was seeded in this test, so the mine tab must lead to first registration.
        click(main.get(), R.id.rl_tab_3);
        assertEquals(FirstRegisterActivity.class.getName(), nextScreen(main.get()));
    }

    @Test
    public void theCompaniesOfTheUserAreKeptFromSignInAndSwitched() throws Exception {
        // Two comma-separated codes give the user two companies, which the company list must show
        // as two rows.
        backend.get("api/users/1").getAsJsonObject().addProperty("organization_codes", "ORG001,ORG002");
        Activity screen = login();
        signInWithCode(screen);

        ListView companies = Robolectric.buildActivity(EnterpriseCheckActivity.class).setup().get().findViewById(R.id.enterprise_check_lv);
        assertEquals(2, companies.getAdapter().getCount());
        // The list has no laid-out child rows until the main looper runs, so getChildAt(0) would
        // return null without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        View current = companies.getChildAt(0);
        ImageView tick = current.findViewById(R.id.enterprise_check_iv_choice);
        TextView name = current.findViewById(R.id.enterprise_check_tv_name);
        assertTrue(tick.isShown() && tick.getDrawable() != null);
        // To the right means the tick's left edge is at or past the name's right edge; its top
        // above the name's bottom means the two overlap vertically.
        assertTrue(tick.getLeft() >= name.getRight() && tick.getTop() < name.getBottom());   // beside the name
        // Choosing the second company makes it the default, and the list is reordered with it
        // first, which the wait detects by its name.
        companies.getAdapter().getView(1, null, companies).performClick();
        waitFor(() -> ((UserCompany) companies.getAdapter().getItem(0)).name.equals("示例贸易有限公司"));
        assertTrue(((UserCompany) companies.getAdapter().getItem(0)).is_default);

        Activity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        click(main, R.id.toolbar_tv_title);
        // The title opens a popup of the companies, again two; Robolectric records the latest
        // popup on the application shadow.
        PopupWindow offered = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(2, ((ListView) offered.getContentView().findViewById(R.id.service_pop_lv)).getAdapter().getCount());
        click(main, R.id.rl_tab_2);
        click(main, R.id.approval_fragment_ll_add);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ApprovalTypeDialog);

        Activity qr = Robolectric.buildActivity(EnterpriseQRAcitivity.class).setup().get();
        assertEquals("示例贸易有限公司", ((TextView) qr.findViewById(R.id.qr_enterprise_name)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_enterprise_image)).getDrawable()).getBitmap();
        // The QR bitmap is decoded with ZXing: its ARGB pixels feed an RGBLuminanceSource,
        // HybridBinarizer turns that into a binary image, and QRCodeReader returns the encoded
        // text.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The link must end with the orgin parameter carrying the company switched to above, so
        // the code follows the current default; the link is the assert message, so a failure
        // prints it.
        assertTrue(link, link.endsWith("&orgin=示例贸易有限公司"));
    }

    @Test
    public void wrongInputIsRefused() {
        Activity screen = login();
        // A seven-digit cell is refused with a toast that is checked at once, with no wait on the
        // backend.
        type(screen, R.id.login_et_phone, "1380000");
        type(screen, R.id.login_et_code, "123456");
        click(screen, R.id.login_tbv_login);
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.login_et_phone, CELL);
        // With a valid cell but a code the backend never issued, the refusal comes as an alert and
        // the session stays signed out.
        click(screen, R.id.login_tbv_login);
        assertEquals("验证码或密码错误", alertMessage());
        assertFalse(UserLogin.getUserLogin(screen).isLogin);
    }

    @Test
    public void aCellOfNoCompanyMayApplyForOne() {
        Activity screen = login();
        // This cell is not the seeded user's, and the backend reports it as belonging to no
        // company.
        type(screen, R.id.login_et_phone, "13900000000");
        type(screen, R.id.login_et_code, "123456");
        click(screen, R.id.login_tbv_login);

        assertEquals("您未加入企业", alertMessage());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click posts its work to the main looper; idling runs it before the next
        // started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RegisterActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void wechatAccountIsBoundFirstThenSignsIn() {
        Map<String, Object> wechat = new HashMap<>();
        wechat.put("openid", "o-1");
        wechat.put("nickname", "微信用户");
        // This first answer has openid and nickname but no token, so the account is not yet bound
        // and the binding screen opens with the WeChat user passed along.
        backend.put(ApiUrls.AUTH_WECHAT_USER, wechat);
        Activity screen = login();
        // The login screen takes this local broadcast, carrying a WeChat login code, as a WeChat
        // sign-in.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("com.elrevex.enterprisehouse100.login.weixin")
                .putExtra("wechat_login_code", "code-1"));
        waitFor(screen::isFinishing);
        Intent binding = shadowOf(screen).getNextStartedActivity();
        assertEquals(WechatLoginActivity.class.getName(), binding.getComponent().getClassName());
        assertEquals("微信用户", ((WechatUser) binding.getSerializableExtra("WechatUser")).nickname);

        // backend.signIn gives a token for the cell; with the token and cell in the answer, the
        // second attempt signs in without binding.
        wechat.put("token", backend.signIn(CELL));
        wechat.put("cell", CELL);
        backend.put(ApiUrls.AUTH_WECHAT_USER, wechat);
        // A new login screen is built, since the first one has already finished.
        Activity again = login();
        LocalBroadcastManager.getInstance(again).sendBroadcast(new Intent("com.elrevex.enterprisehouse100.login.weixin")
                .putExtra("wechat_login_code", "code-2"));
        waitFor(again::isFinishing);
        assertTrue(UserLogin.getUserLogin(again).isLogin);
        assertEquals(MainActivityKT.class.getName(), nextScreen(again));
    }

    @Test
    public void aNewWechatAccountIsBoundToTheCellThatSignsIn() {
        WechatUser wechat = new WechatUser();
        wechat.openid = "o-2";
        wechat.nickname = "微信用户";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WechatLoginActivity.class).putExtra("WechatUser", wechat);
        // The WeChat user arrives as a Serializable extra under "WechatUser", the same way the
        // login screen passes it.
        Activity screen = Robolectric.buildActivity(WechatLoginActivity.class, intent).setup().get();
        type(screen, R.id.wechat_et_phone, CELL);
        click(screen, R.id.wechat_tbv_code);
        waitFor(() -> backend.lastCode(CELL) != null);
        type(screen, R.id.wechat_et_code, backend.lastCode(CELL));
        click(screen, R.id.wechat_tbv_login);
        waitFor(screen::isFinishing);

        assertTrue(UserLogin.getUserLogin(screen).isLogin);
        // The bound accounts the backend keeps must now include this openid.
        assertTrue(String.valueOf(backend.get(ApiUrls.BOUND_WECHAT)).contains("o-2"));
        assertEquals(MainActivityKT.class.getName(), nextScreen(screen));
    }
}
