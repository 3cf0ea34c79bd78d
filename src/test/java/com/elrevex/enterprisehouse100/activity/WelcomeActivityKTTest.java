/*
 * Checks the app's start: the launch intent resolves to WelcomeActivityKT, which finishes after
 * its splash delay and starts MainActivityKT. Each bottom tab of the main screen then shows its
 * own fragment, which the shown helper reads from the fragment manager.
 */
package com.elrevex.enterprisehouse100.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.fragment.ApprovalFragmentKT;
import com.elrevex.enterprisehouse100.fragment.MineFragmentKT;
import com.elrevex.enterprisehouse100.fragment.OrderFragmentKT;
import com.elrevex.enterprisehouse100.fragment.ServiceFragmentKT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher's splash leads to the main screen, whose four tabs each open their page. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityKTTest {
    /**
     * A local backend serves the screens' requests; it is started before and stopped after each
     * test.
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

    @Test
    public void theSplashLeadsToTheMainScreenWhoseTabsEachOpen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WelcomeActivityKT.class.getName(), launch.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivityKT.class, launch).setup().get();

        // The splash lasts 3 s from the screen's creation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Advancing the looper's clock by the full delay runs the delayed switch, after which the
        // splash must be finishing.
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Intents without a component are skipped until the one that names the next screen.
        while (next.getComponent() == null) { // the storage permission request
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertEquals(MainActivityKT.class.getName(), next.getComponent().getClassName());

        // The main screen is built fresh rather than from the splash's intent, and its default tab
        // is the service page.
        FragmentActivity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        assertEquals(ServiceFragmentKT.class, shown(main));
        Class<?>[] pages = {ServiceFragmentKT.class, OrderFragmentKT.class, ApprovalFragmentKT.class, MineFragmentKT.class};
        // Going from tab 3 down to 0 makes every click switch away from the page shown before it,
        // since tab 0 is already showing at the start.
        for (int tab = 3; tab >= 0; tab--) {
            CoreTesting.click(main, main.getResources().getIdentifier("rl_tab_" + tab, "id", main.getPackageName()));
            assertEquals(pages[tab], shown(main));
        }
    }

    /**
     * Returns the class of the last visible fragment in the manager's list, or null if none is
     * visible; when more than one is visible, the later one wins.
     */
    private static Class<?> shown(FragmentActivity activity) {
        Class<?> shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown = fragment.getClass();
            }
        }
        return shown;
    }
}
