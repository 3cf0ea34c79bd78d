/*
 * Drives the main screen's service grid under Robolectric, with a backend started fresh for every
 * test and stopped after it. Each test builds MainActivityKT and taps grid positions through tap,
 * which clicks the item, drains the main looper and returns what nextScreen reports; the test
 * compares that with an expected activity class name. One test runs signed in and walks every
 * position in order. One starts signed out, expects the login screen and a toast, then signs in
 * and sends the login-success broadcast. One saves a banner and delivers the main intent again
 * with goServer set.
 */
package com.elrevex.enterprisehouse100.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.LoginActivityKT;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bean.Banner;
import com.elrevex.enterprisehouse100.bean.ServiceItem;
import com.elrevex.enterprisehouse100.bus.activity.BusBookActivity;
import com.elrevex.enterprisehouse100.car.activity.CarHomeActivity;
import com.elrevex.enterprisehouse100.express.activity.ExpressActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneBookActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightHomeActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity;
import com.elrevex.enterprisehouse100.jd.activity.JDActivity;
import com.elrevex.enterprisehouse100.message.MessageActivity;
import com.elrevex.enterprisehouse100.reception.activity.ReceptionActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainBookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.nextScreen;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The services tab: each booking module's first screen, login first, the banner's service, the messages. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentKTTest {
    /**
     * Assigned in setUp and stopped in tearDown, so each test works against its own started
     * backend.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = com.elrevex.enterprisehouse100.activity.CoreTesting.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Callers read the adapter through this lookup at the moment of use, so a count taken after
     * the login broadcast sees whatever adapter the grid holds then.
     */
    private static GridView grid(Activity main) {
        return main.findViewById(R.id.service_fragment_gv);
    }

    private static String tap(Activity main, int position) {
        GridView grid = grid(main);
        // The clicked view is built from the adapter with no convert view, so the click does not
        // depend on the grid having laid out its children; the position is passed as the id as
        // well.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Idling runs anything the click posted to the main looper, so a screen start made from a
        // posted task is also seen by nextScreen.
        shadowOf(Looper.getMainLooper()).idle();
        return nextScreen(main);
    }

    @Test
    public void eachServiceOpensItsModule() {
        signIn(backend);
        Activity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();

        // The expected screens in grid order, positions 0 to 8, for a signed-in user.
        List<Class<?>> screens = Arrays.asList(CarHomeActivity.class, ReceptionActivity.class, TrainBookActivity.class,
                PlaneBookActivity.class, FlightHomeActivity.class, BusBookActivity.class, HotelBookActivity.class,
                JDActivity.class, ExpressActivity.class);
        // Checking the count first makes the loop below cover every grid item and tap no position
        // beyond the adapter.
        assertEquals(screens.size(), grid(main).getAdapter().getCount());
        assertEquals("示例科技有限公司", ((TextView) main.findViewById(R.id.toolbar_tv_title)).getText().toString());
        for (int i = 0; i < screens.size(); i++) {
            assertEquals(screens.get(i).getName(), tap(main, i));
        }
        // The toolbar's right icon must lead to the messages screen.
        click(main, R.id.toolbar_iv_right);
        assertEquals(MessageActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void signedOutEveryServiceAsksForLoginUntilTheLoginArrives() {
        Activity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();

        // Signed out, the grid holds the items from ServiceItem.getDefaultData.
        assertEquals(ServiceItem.getDefaultData().size(), grid(main).getAdapter().getCount());
        // Position 2 is the train entry once signed in, but signed out the tap goes to login and
        // shows the not-signed-in toast.
        assertEquals(LoginActivityKT.class.getName(), tap(main, 2));
        assertEquals("您暂未登录，请登录！", ShadowToast.getTextOfLatestToast());

        signIn(backend);
        // The grid is checked only after this local broadcast, and the idle lets its receiver run
        // before the count is read.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.elrevex.enterprisehouse100.user.login.success"));
        shadowOf(Looper.getMainLooper()).idle();
        // Nine items, the same count as the signed-in grid in the first test, and position 2 now
        // opens train booking.
        assertEquals(9, grid(main).getAdapter().getCount());
        assertEquals(TrainBookActivity.class.getName(), tap(main, 2));
    }

    @Test
    public void aBannerTappedOnTheStartScreenOpensItsService() {
        signIn(backend);
        Banner banner = new Banner();
        banner.service = "酒店";
        // The banner is saved before the activity is built, so it is already stored when the
        // goServer intent is handled.
        Banner.saveBannerAdvan(RuntimeEnvironment.getApplication(), banner);
        ActivityController<MainActivityKT> controller = Robolectric.buildActivity(MainActivityKT.class).setup();

        // Pausing before newIntent and resuming after follows the order in which Android delivers
        // a new intent to a running activity; the idle then runs whatever the resume posted.
        controller.pause();
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivityKT.class).putExtra("goServer", true));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The saved banner's service, 酒店, leads to hotel booking.
        assertEquals(HotelBookActivity.class.getName(), nextScreen(controller.get()));
    }
}
