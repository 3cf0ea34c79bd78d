/*
 * Exercises the order grid of MainActivityKT; tap clicks one cell and reports which screen it
 * started. A tap while signed out leads to login. Once signed in, each of the ten cells opens its
 * own order list in grid order, and a separate hotel image opens MyWebActivity.
 */
package com.elrevex.enterprisehouse100.fragment;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.activity.LoginActivityKT;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.activity.OnlineHotelListNewActivity;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bus.activity.BusOrderListActivity;
import com.elrevex.enterprisehouse100.car.activity.CarOrderListActivity;
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivity;
import com.elrevex.enterprisehouse100.flight.labour.LabourOrderActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderListActivity;
import com.elrevex.enterprisehouse100.hotel.activity.TuanFangOrderListActivity;
import com.elrevex.enterprisehouse100.jd.activity.JDOrderListActivity;
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderListActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainOrderListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab: each cell opens its order list once signed in. */
@RunWith(RobolectricTestRunner.class)
public class OrderFragmentKTTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = CoreTesting.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The item click passes position as both the position and the id; idle runs the click's posted
     * work before nextScreen reads the started activity.
     */
    private static String tap(Activity main, int position) {
        GridView grid = main.findViewById(R.id.order_fragment_gv);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return nextScreen(main);
    }

    @Test
    public void aCellOpensItsOrderListOnceSignedIn() {
        Activity main = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        click(main, R.id.rl_tab_1);
        // While signed out, the cell at position 1 leads to login rather than to its list.
        assertEquals(LoginActivityKT.class.getName(), tap(main, 1));

        CoreTesting.signIn(backend);
        // Entry i is the screen expected at grid position i, so this array must follow the grid's
        // order; adding or moving a cell means changing the array too.
        Class<?>[] lists = {CarOrderListActivity.class, TrainOrderListActivity.class, HotelOrderListActivity.class,
                FlightOrderListActivity.class, EstimateOrderListActivity.class, BusOrderListActivity.class,
                JDOrderListActivity.class, LabourOrderActivity.class, OnlineHotelListNewActivity.class,
                TuanFangOrderListActivity.class};
        // The same main screen is reused for every tap after signing in.
        for (int position = 0; position < lists.length; position++) {
            assertEquals(lists[position].getName(), tap(main, position));
        }
        // The hotel image outside the grid opens a web screen instead of a list.
        click(main, R.id.order_fragment_iv_hotel);
        assertEquals(MyWebActivity.class.getName(), nextScreen(main));
    }
}
