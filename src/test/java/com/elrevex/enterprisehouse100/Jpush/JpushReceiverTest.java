/*
 * Robolectric tests that feed JPush broadcast intents straight into JpushReceiver and check what
 * the app does with each one. Every test starts the local Backend and signs the seeded user in
 * through CoreTesting, then stops the Backend afterwards. push delivers one intent and runs the
 * main looper, so posted work is done before the assertions.
 */
package com.elrevex.enterprisehouse100.Jpush;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Pushes: the registration id goes to the server, an approval notification marks the approvals tab, opening one opens the app. */
@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {
    /**
     * Created in setUp for each test and stopped in tearDown.
     */
    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = CoreTesting.start();
        CoreTesting.signIn(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void push(String action, String key, String value) {
        // onReceive is called directly, so no manifest registration or JPush service is involved.
        new JpushReceiver().onReceive(app, new Intent(action).putExtra(key, value));
        // Idling the main looper runs anything the receiver posted, such as view updates, before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationIdIsKeptAndSentToTheServer() {
        Robolectric.buildActivity(MainActivityKT.class).setup();
        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "reg-1");

        // The id is read back from the preference file and key the receiver writes; the empty
        // default makes a missing write fail the check.
        assertEquals("reg-1", PreferenceStore.getStringPreference(app, "EnterPrise_JPush_RegId", "JPush_RegId", ""));
        // read under the stand-in's lock, as its server thread may still be adding to the list
        waitFor(() -> {
            synchronized (backend) {
                // String.valueOf turns whatever the Backend holds, even null, into text, so the
                // check is a plain substring search for the id.
                return String.valueOf(backend.get(ApiUrls.APP_INSTANCES)).contains("reg-1");
            }
        });
    }

    @Test
    public void anApprovalNotificationMarksTheApprovalsTab() {
        Activity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        // The extra is a JSON string whose status marks an item awaiting approval; the test
        // expects the red dot of tab 2 to become visible.
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "cn.jpush.android.EXTRA", "{\"id\":\"7\",\"status\":\"待审核\"}");

        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tv_tab_2_red).getVisibility());
    }

    @Test
    public void openingANotificationOpensTheApp() {
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{}");

        // No activity is set up in this test; the receiver's start request is captured by the
        // application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivityKT.class.getName(), opened.getComponent().getClassName());
    }
}
