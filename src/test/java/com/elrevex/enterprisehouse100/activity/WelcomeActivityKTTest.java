/*
 * Robolectric tests of the app start: the launcher activity's splash, the main screen's tabs, and
 * splash and banner screens that are left before their delayed work finishes. Time on the main
 * looper is moved forward with idleFor, and network calls are awaited by polling OkHttp's
 * dispatcher until no call is running. A screen left early must then have started nothing; shown
 * finds which page the main screen displays.
 */
package com.elrevex.enterprisehouse100.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.fragment.ApprovalFragmentKT;
import com.elrevex.enterprisehouse100.fragment.MineFragmentKT;
import com.elrevex.enterprisehouse100.fragment.OrderFragmentKT;
import com.elrevex.enterprisehouse100.fragment.ServiceFragmentKT;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher's splash leads to the main screen, whose four tabs each open their page. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityKTTest {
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

    @Test
    public void theSplashLeadsToTheMainScreenWhoseTabsEachOpen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent is resolved through the package manager from the manifest, so this
        // checks that the welcome screen is the launcher.
        assertEquals(WelcomeActivityKT.class.getName(), launch.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivityKT.class, launch).setup().get();

        // The splash lasts 3 s from the screen's creation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        while (next.getComponent() == null) { // the storage permission request
            next = shadowOf(welcome).getNextStartedActivity();
        }
        // Once the intents without a component are skipped, the screen started must be the main
        // screen.
        assertEquals(MainActivityKT.class.getName(), next.getComponent().getClassName());

        FragmentActivity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        assertEquals(ServiceFragmentKT.class, shown(main));
        Class<?>[] pages = {ServiceFragmentKT.class, OrderFragmentKT.class, ApprovalFragmentKT.class, MineFragmentKT.class};
        // Tabs are clicked from 3 down to 0 so that each click changes the page; tab 0 is already
        // shown at start, so clicking it first would pass without switching anything.
        for (int tab = 3; tab >= 0; tab--) {
            CoreTesting.click(main, main.getResources().getIdentifier("rl_tab_" + tab, "id", main.getPackageName()));
            assertEquals(pages[tab], shown(main));
        }
    }

    /** A splash left early opens nothing later, whether it waits out its time or the user's details. */
    @Test
    public void aSplashLeftEarlyOpensNoScreenLater() {
        // The isFirstStart preference is set to false before any splash is built.
        PreferenceStore.putBooleanPreference(RuntimeEnvironment.getApplication(), "EnterPrise_first_start", "isFirstStart", false);
        ActivityController<WelcomeActivityKT> waiting = Robolectric.buildActivity(WelcomeActivityKT.class).create().start().resume();
        // This splash is left while still signed out, before its delay has run out.
        waiting.pause().stop().destroy();
        CoreTesting.signIn(backend);
        ActivityController<WelcomeActivityKT> asking;
        synchronized (backend) { // the user's details are still on their way when the splash is left
            asking = Robolectric.buildActivity(WelcomeActivityKT.class).create().start().resume();
            // The second splash is left signed in, while its request for the user's details cannot
            // be answered yet.
            asking.pause().stop().destroy();
        }
        // Waits until OkHttp has no running call, so the details request has ended before time is
        // moved forward.
        CoreTesting.waitFor(() -> HttpRequests.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        // Moving forward 3 s runs any delayed start; none may have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(waiting.get()).getNextStartedActivity());
    }

    /** The start-page banner left with back opens no main screen later, and a banner the server no longer has is deleted. */
    @Test
    public void aBannerLeftEarlyOpensNoScreenLaterAndAStaleOneGoes() throws Exception {
        File cached = new File(StorageUtil.PICTURE_DIR + "APPBANER.jpg");
        cached.getParentFile().mkdirs();
        // The cached banner file exists before the screen starts, so its deletion can be checked.
        assertTrue(cached.createNewFile());
        // A null answer for the start-page images means the server has no banner.
        backend.put(ApiUrls.getAssetImagesUrl("StartingPage"), null);
        ActivityController<AppBannerActivity> banner = Robolectric.buildActivity(AppBannerActivity.class).setup();
        // The banner's image request must end before the screen is left.
        CoreTesting.waitFor(() -> HttpRequests.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        banner.pause().stop().destroy();
        // After the screen is left, idling past 3 s must start no main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(banner.get()).getNextStartedActivity());
        assertFalse(cached.exists());
    }

    /**
     * Returns the class of the visible fragment, or of the last one if several are visible, or
     * null if none is.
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
