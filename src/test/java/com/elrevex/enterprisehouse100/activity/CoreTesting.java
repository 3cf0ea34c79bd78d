/*
 * Shared helpers for the Robolectric screen tests. start clears any Authorization header an
 * earlier test left in the HttpRequests singleton, then starts a Backend. signIn takes a token
 * from that Backend and stores the session, the common header and a UserInfo the way the app does,
 * so screens start signed in. waitFor, click, nextScreen and alertMessage drive the main looper
 * and read what screens did.
 */
package com.elrevex.enterprisehouse100.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.bean.user.UserLogin;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpHeaders;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in for the core screens, the seeded user's session as the app keeps it, and waiting for answers. */
public final class CoreTesting {
    /**
     * Cell number of the seeded user; signIn, the login tests and the profile checks all use it.
     */
    public static final String CELL = "13800000000";

    private CoreTesting() {
    }

    public static Backend start() throws IOException {
        // HttpRequests is process-wide, so a header added by an earlier signIn would otherwise
        // travel with this test's requests.
        HttpRequests.getInstance().removeCommonHeader("Authorization");
        return Backend.start();
    }

    /** Signs the seeded user in and keeps the session as LoginActivityKT does. */
    public static void signIn(Backend backend) {
        Context app = RuntimeEnvironment.getApplication();
        String token = backend.signIn(CELL);
        UserLogin.saveUserLogin(app, new UserLogin(token, CELL, false), true);
        HttpHeaders headers = new HttpHeaders();
        // The header value is "Token token=" followed by the token the Backend issued.
        headers.put("Authorization", "Token token=" + token);
        HttpRequests.getInstance().addCommonHeaders(headers);
        // These user fields are what the screen tests assert on, such as the name and cell on the
        // profile.
        UserInfo user = new UserInfo();
        user.id = 1;
        user.name = "张三";
        user.cell = CELL;
        user.organization = "示例科技有限公司";
        user.organization_code = "ORG001";
        UserInfo.saveUserInfo(app, user);
    }

    /** Runs the main looper until the condition holds; answers arrive from OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of real time. Each round advances the looper 10 ms and sleeps 10
        // ms, so OkHttp threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure because the method cannot throw
                // checked exceptions.
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more, so one that became true in the last round still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Clicks the view and lets the main looper run. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class of the screen the activity started last. */
    public static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started. getNextStartedActivity consumes the intent, so a
        // second call sees the next one.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The message of the alert dialog shown last, once one shows. */
    public static String alertMessage() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf gives the text "null" when the dialog has no message.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
