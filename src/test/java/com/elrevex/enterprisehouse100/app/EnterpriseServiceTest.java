/*
 * Tests the version check that EnterpriseService makes when the user comes back to the app after
 * pressing home. setUp signs in, makes the backend report version 999 and creates the service.
 * backToTheApp then sends the home-key broadcast or skips it, and cycles a screen through stop and
 * resume.
 */
package com.elrevex.enterprisehouse100.app;

import android.content.Intent;
import android.os.Looper;

import com.elrevex.enterprisehouse100.activity.AboutUsTextActivityKT;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bean.user.UserLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.alertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update check: coming back to the app after the home key asks the server for the latest version. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseServiceTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = CoreTesting.start();
        CoreTesting.signIn(backend);
        // The version is set high so that the server's version is newer than the app's.
        backend.put(ApiUrls.VERSION, Collections.singletonMap("version_code", 999));
        Robolectric.buildService(EnterpriseService.class).create();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void backToTheApp(boolean homeKey) {
        ActivityController<AboutUsTextActivityKT> screen = Robolectric.buildActivity(AboutUsTextActivityKT.class).setup();
        if (homeKey) {
            // A home press is marked by the system close-dialogs broadcast with the reason
            // homekey.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        }
        // Going from pause through to resume mimics leaving the app and coming back; idling lets
        // the check's callbacks run on the main thread.
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerVersionClearsThePreferencesAndAsksForTheUpdate() {
        backToTheApp(true);

        assertEquals("请下载最新版本安装使用", alertMessage());
        // Along with the update alert, the stored login is cleared, so the user is signed out.
        assertFalse(UserLogin.getUserLogin(RuntimeEnvironment.getApplication()).isLogin);
    }

    @Test
    public void withoutTheHomeKeyNothingIsChecked() throws Exception {
        backToTheApp(false);
        // This gives about 200 ms of looper time and of real time, so an answer from a background
        // request would have had the chance to raise a dialog before the test asserts there is
        // none.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
