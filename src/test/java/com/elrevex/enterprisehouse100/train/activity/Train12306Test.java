/*
 * Exercises the 12306 account screens through Robolectric against the local backend, with
 * TrainTesting.start and stop around each test so requests carry the token and local time is
 * midday. Each test types into fields, clicks the screen's buttons, and then either reads an alert
 * or toast for a refused input, or waits until backend answers finish the activity. Results are
 * taken from the finishing activity's result intent and matched against what the backend recorded,
 * read through get and lastCode. persons seeds the traveler list before building the passenger
 * picker, so that screen loads two rows.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.count;
import static com.elrevex.enterprisehouse100.train.TrainTesting.text;
import static com.elrevex.enterprisehouse100.train.TrainTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.train.TrainTesting;
import com.elrevex.enterprisehouse100.train.bean.Login12306;
import com.elrevex.enterprisehouse100.train.bean.Person12306;
import com.elrevex.enterprisehouse100.train.bean.Person12306Result;
import com.elrevex.enterprisehouse100.util.CertUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 12306 account: signing in, its passengers and resetting its password, as the order screen reaches them. */
@RunWith(RobolectricTestRunner.class)
public class Train12306Test {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TrainTesting.start();
    }

    @After
    public void tearDown() {
        TrainTesting.stop(backend);
    }

    /**
     * setText fires the EditText's text watchers as typing would.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void signingInLinksTheAccountAndReturnsItEncrypted() {
        Activity screen = Robolectric.buildActivity(Login12306Activity.class).setup().get();
        type(screen, R.id.login_12306_et_account, "zhang12306");
        // A wrong password comes first: the sign-in must fail with an alert and leave the screen
        // open.
        type(screen, R.id.login_12306_et_password, "secret2");
        screen.findViewById(R.id.login_12306_tbv_login).performClick();
        assertEquals("12306账号或密码错误", CoreTesting.alertMessage());
        assertFalse(screen.isFinishing());

        type(screen, R.id.login_12306_et_password, "secret1");
        screen.findViewById(R.id.login_12306_tbv_login).performClick();

        // The correct password signs in asynchronously; the test waits until the screen finishes.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Login12306 login = (Login12306) shadowOf(screen).getResultIntent().getSerializableExtra("login");
        // The single-argument decrypt runs on the returned account, and the context-taking decrypt
        // then runs on its output, yielding the account as typed.
        assertEquals("zhang12306", CertUtils.decrypt(screen, CertUtils.decrypt(login.account)));
        JsonObject linked = backend.get(ApiUrls.TRAIN_OFFICIAL_ACCOUNT).getAsJsonObject();
        // The backend received the same encrypted account that the screen returned.
        assertEquals(login.account, linked.get("account").getAsString());
    }

    @Test
    public void anEmptyPasswordIsAskedForAndAForgottenOneIsReset() {
        Activity screen = Robolectric.buildActivity(Login12306Activity.class).setup().get();
        type(screen, R.id.login_12306_et_account, "zhang12306");
        // With no password typed, a toast asks for one and the screen stays open.
        screen.findViewById(R.id.login_12306_tbv_login).performClick();
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The forgot link only starts Reset12306Activity; the test does not wait for its result.
        screen.findViewById(R.id.login_12306_tv_forget).performClick();
        assertEquals(Reset12306Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A traveler who can buy now, holding an identity card; checkStatus is passed through, 1 for
     * the row shown as 已验证 and 0 for the one refused.
     */
    private static Person12306 person(String name, int checkStatus, String certNo) {
        Person12306 person = new Person12306();
        person.passengerName = name;
        person.checkStatus = checkStatus;
        person.canBuyNow = "Y";
        person.certType = 1;
        person.certTypeName = "二代身份证";
        person.certNo = certNo;
        return person;
    }

    /**
     * Seeds the backend with two travelers, status 1 first and status 0 second, then opens the
     * picker with a stored login and the earlier choice; it waits until both rows load, so every
     * caller sees two rows.
     */
    private Activity persons(ArrayList<Person12306> chosen) {
        Person12306Result result = new Person12306Result();
        result.memberLinkers = Arrays.asList(person("王五", 1, "A1"), person("赵六", 0, "A2"));
        backend.put(ApiUrls.TRAIN_OFFICIAL_TRAVELERS, result);
        Login12306 login = new Login12306();
        login.account = "acc";
        login.password = "pwd";
        // The earlier choice travels as a Serializable ArrayList under the CommonContact key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Train12306PersonActivity.class)
                .putExtra("login", login).putExtra("CommonContact", chosen);
        Activity screen = Robolectric.buildActivity(Train12306PersonActivity.class, intent).setup().get();
        waitFor(() -> count(screen, R.id.get12306_person_lv) == 2);
        return screen;
    }

    @Test
    public void aVerifiedPassengerIsChosenAndTheEarlierChoiceIsKept() {
        // The verified traveler is passed as the earlier choice; confirming without any click must
        // keep that traveler as the only pick.
        Activity screen = persons(new ArrayList<>(Arrays.asList(person("王五", 1, "A1"))));
        // Row 0 is drawn afresh with no parent or convertView; checkStatus 1 reads 已验证.
        assertEquals("已验证", ((TextView) ((ListView) screen.findViewById(R.id.get12306_person_lv)).getAdapter()
                .getView(0, null, null).findViewById(R.id.person_12306_tv_status)).getText().toString());
        screen.findViewById(R.id.toolbar_tv_right).performClick();

        assertTrue(screen.isFinishing());
        List<Person12306> picked = (List<Person12306>) shadowOf(screen).getResultIntent().getSerializableExtra("Person12306");
        assertEquals(1, picked.size());
        assertEquals("王五", picked.get(0).passengerName);
    }

    @Test
    public void anUnverifiedPassengerIsRefusedAndTheHelpExplainsTheStates() {
        Activity screen = persons(new ArrayList<Person12306>());
        ((ListView) screen.findViewById(R.id.get12306_person_lv)).performItemClick(null, 1, 1);
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        // Confirming with that traveler chosen is refused: the screen stays open and an alert
        // names the failed check.
        assertFalse(screen.isFinishing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("赵六身份验证未通过"));

        screen.findViewById(R.id.get12306_person_rl_tip).performClick();
        Intent help = shadowOf(screen).getNextStartedActivity();
        // The help screen is asked for with type 2, and that same intent then builds
        // Question12306Activity so its text can be checked.
        assertEquals(2, help.getIntExtra("type", 0));
        Activity question = Robolectric.buildActivity(Question12306Activity.class, help).setup().get();
        assertTrue(text(question, R.id.question_12306_tv_content).contains("待校验、已验证、预通过、请报验、未通过"));
    }

    @Test
    public void aPasswordIsResetWithTheTextedCode() {
        Activity screen = Robolectric.buildActivity(Reset12306Activity.class).setup().get();
        type(screen, R.id.reset_12306_et_phone, "13800000000");
        screen.findViewById(R.id.reset_12306_rl_type).performClick();
        // The id-type chooser opens as a dialog whose content's first child is the list; item 0 is
        // 二代身份证.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ListView) content.getChildAt(0)).performItemClick(null, 0, 0);
        assertEquals("二代身份证", text(screen, R.id.reset_12306_tv_type));
        type(screen, R.id.reset_12306_et_no, "11010519491231002X");
        type(screen, R.id.reset_12306_et_pass, "abc12345");
        type(screen, R.id.reset_12306_et_repass, "abc12345");
        // Asking for a code sends the reset request first and, after a delay, the captcha request.
        screen.findViewById(R.id.reset_12306_tv_get_code).performClick();

        // Waits until the reset request reaches the backend.
        waitFor(() -> backend.get(ApiUrls.TRAIN_OFFICIAL_RESET_PASSWORD) != null);
        // Advances the main looper's clock by three seconds so delayed work runs; only after that
        // is the captcha request expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> backend.get(ApiUrls.TRAIN_OFFICIAL_CAPTCHA) != null && "验证码已发送".equals(
                String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The code the backend sent to this mobile; a different code is typed first so the
        // wrong-code path is taken whatever was sent.
        String sent = backend.lastCode("13800000000");
        // If the sent code is 123456, 654321 is typed instead, otherwise 123456, so the typed code
        // always differs from the sent one.
        type(screen, R.id.reset_12306_et_code, sent.equals("123456") ? "654321" : "123456");
        screen.findViewById(R.id.reset_12306_tbv_next).performClick();
        assertEquals("验证码错误", CoreTesting.alertMessage());
        assertFalse(screen.isFinishing());

        // Retyping the sent code lets next succeed and finish the screen with RESULT_OK.
        type(screen, R.id.reset_12306_et_code, sent);
        screen.findViewById(R.id.reset_12306_tbv_next).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
