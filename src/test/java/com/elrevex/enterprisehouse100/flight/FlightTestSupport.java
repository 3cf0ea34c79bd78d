/*
 * Gives the flight screen tests a signed-in backend and helpers that wait for asynchronous work
 * and drive payment. startSignedIn signs in the seeded phone number and adds the returned token as
 * an Authorization common header on the shared HttpRequests instance, so every request a screen
 * sends later carries it. waitUntil is the one polling loop that started and keyPayCode build on:
 * it drains the main looper so posted callbacks run, and it fails the test on timeout.
 * payWithCompanyAccount clicks pay and picks the first pay type, then keyPayCode finds the
 * ConfirmPassActivity the pay screen started, keys cells on its keypad and hands its result back
 * to the pay screen.
 */
package com.elrevex.enterprisehouse100.flight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpHeaders;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The backend stand-in with the seeded user signed in, waiting for the screens' requests, and paying on a pay screen. */
public class FlightTestSupport {
    /**
     * Must run before any screen is built, because the header is added only here and the screens
     * read no token of their own.
     */
    public static Backend startSignedIn() throws Exception {
        Backend backend = Backend.start();
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Token token=" + backend.signIn("13800000000"));
        HttpRequests.getInstance().addCommonHeaders(headers);
        return backend;
    }

    /**
     * The deadline is 10 seconds from the first call. Each round idles the main looper so
     * runnables posted there run, such as response handlers. It then sleeps 10 ms so background
     * request threads can progress.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more, so a condition met exactly at the deadline still
        // passes and a timeout fails the test instead of returning quietly.
        assertTrue(condition.call());
    }

    /** Waits until the screen has started an activity of the class; answers that start's intent. */
    public static Intent started(Activity screen, Class<?> next) throws Exception {
        // Only peeks, so the entry stays queued between polls. If a start of some other class sits
        // at the head, it is never consumed here and the wait times out.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null
                && next.getName().equals(shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()));
        // Consumes the matched start, so a later call sees the next activity the screen starts.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Pays with the company account from the pay button's pay-type list, then keys the pay code cells. */
    public static void payWithCompanyAccount(Activity pay, int payButton, int... cells) throws Exception {
        pay.findViewById(payButton).performClick();
        ListView payTypes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_id_type);
        // Position 0 of the pay-type list is the company account. Its row view is built from the
        // adapter and clicked like a tap.
        payTypes.getAdapter().getView(0, null, payTypes).performClick();
        keyPayCode(pay, cells);
    }

    /** Keys the pay code cells on the pay-code screen the screen has started and hands its result back. */
    public static void keyPayCode(Activity pay, int... cells) throws Exception {
        // Unlike started, this loop consumes the starts it passes over, so they are gone from the
        // for-result list afterwards.
        waitUntil(() -> {
            // screens started before it, recorded in the same list, are passed over
            ShadowActivity.IntentForResult next = shadowOf(pay).peekNextStartedActivityForResult();
            while (next != null && !ConfirmPassActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                shadowOf(pay).getNextStartedActivityForResult();
                next = shadowOf(pay).peekNextStartedActivityForResult();
            }
            return next != null;
        });
        // Takes the ConfirmPassActivity entry off the list, leaving any later starts for the next
        // caller.
        Intent confirm = shadowOf(pay).getNextStartedActivityForResult().intent;
        // setup() runs the screen through create, start and resume, so its keypad is laid out
        // before cells are clicked.
        Activity screen = Robolectric.buildActivity(ConfirmPassActivity.class, confirm).setup().get();
        GridView keypad = screen.findViewById(R.id.confirm_pass_gv_keybord);
        for (int cell : cells) {
            // Each cell is a keypad grid position, passed as both the position and the id. With
            // cells 0 to 5, six cells are clicked in that order.
            keypad.performItemClick(null, cell, cell);
        }
        // The code screen finishes itself once the keyed code is handled, which can need a backend
        // reply, so the wait covers that request.
        waitUntil(screen::isFinishing);
        // Delivers the code screen's result code and data to the pay screen the way a returning
        // activity would, so the pay screen's result handling runs.
        shadowOf(pay).receiveResult(confirm, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
