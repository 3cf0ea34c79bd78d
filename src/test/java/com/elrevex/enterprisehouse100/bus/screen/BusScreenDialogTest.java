/*
 * Drives the schedule filter sheet directly in a bare activity, over five schedules with known
 * stations and times. Each onResult list is recorded as station plus time. Picks are made by
 * clicking list items by their label; confirm applies them and cancel drops unconfirmed ones. The
 * tests check which schedules come back and that they arrive sorted by departure time.
 */
package com.elrevex.enterprisehouse100.bus.screen;

import android.app.Activity;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bus.bean.BusService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The schedules' filter sheet: stations and time slots picked, confirmed or dropped, results by departure time. */
@RunWith(RobolectricTestRunner.class)
public class BusScreenDialogTest {
    /**
     * Cleared on every callback, so it holds only the latest result and the size checks compare
     * whole results.
     */
    private final List<String> results = new ArrayList<>();
    private BusScreenDialog dialog;

    private static BusService bus(String dpt, String arr, String time) {
        BusService service = new BusService();
        service.DptStation = dpt;
        service.ArrStation = arr;
        service.DepartureTime = time;
        return service;
    }

    @Before
    public void open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The schedules are given out of time order so that the sorting shows in the results.
        List<BusService> services = Arrays.asList(bus("南站", "东站", "13:00"), bus("北站", "东站", "08:00"),
                bus("南站", "西站", "05:30"), bus("南站", "东站", "06:00"), bus("北站", "西站", "12:00"));
        dialog = new BusScreenDialog(activity, new BusScreenCallback() {
            @Override
            public void onResult(List<BusService> result) {
                results.clear();
                for (BusService service : result) {
                    results.add(service.DptStation + " " + service.DepartureTime);
                }
            }

            @Override
            public void onConfirmed() {
            }
        }, services);
    }

    /**
     * Finds the adapter item equal to the label and clicks it, using its position as the id. A
     * label that is not shown fails the test with an AssertionError.
     */
    private void pick(int listId, String item) {
        ListView list = dialog.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    private void tap(int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void aStationKeepsItsSchedulesInTimeOrderAndCancelDropsUnconfirmedPicks() {
        dialog.showTab(0);
        pick(R.id.bus_srceen_lv_departure, "南站");
        tap(R.id.bus_srceen_tv_confirm);
        // Of the three 南站 schedules, 13:00 comes first in the input but last in the result.
        assertEquals(Arrays.asList("南站 05:30", "南站 06:00", "南站 13:00"), results);

        pick(R.id.bus_srceen_lv_departure, "北站");
        // Cancel drops the unconfirmed 北站 pick, so confirming again after reopening still gives
        // three.
        tap(R.id.bus_srceen_tv_cancel);
        dialog.showTab(0);
        tap(R.id.bus_srceen_tv_confirm);
        assertEquals(3, results.size());

        // Clearing all picks brings back all five schedules.
        dialog.resetSelection();
        tap(R.id.bus_srceen_tv_confirm);
        assertEquals(5, results.size());
    }

    @Test
    public void timeSlotsStartInclusiveAndSelectAllFollowsTheSlots() {
        dialog.showTab(2);
        pick(R.id.bus_srceen_lv_time, "06:00-12:00");
        tap(R.id.bus_srceen_tv_confirm);
        // 06:00 falls inside the 06:00-12:00 slot and 12:00 outside it, so 北站 12:00 is dropped
        // along with 05:30 and 13:00.
        assertEquals(Arrays.asList("南站 06:00", "北站 08:00"), results);

        // A second pick of the same slot turns it off, and 全选 then selects every slot, giving all
        // five.
        pick(R.id.bus_srceen_lv_time, "06:00-12:00");
        pick(R.id.bus_srceen_lv_time, "全选");
        tap(R.id.bus_srceen_tv_confirm);
        assertEquals(5, results.size());

        // With every slot selected, picking 12:00-18:00 turns that slot off, leaving 05:30, 06:00
        // and 08:00 in time order.
        pick(R.id.bus_srceen_lv_time, "12:00-18:00");
        tap(R.id.bus_srceen_tv_confirm);
        assertEquals(Arrays.asList("南站 05:30", "南站 06:00", "北站 08:00"), results);
    }
}
