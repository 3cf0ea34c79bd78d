/*
 * Confirm hooks for BusScreenDialog: onConfirmed runs first, then onResult receives the filtered,
 * sorted schedules.
 */
package com.elrevex.enterprisehouse100.bus.screen;

import com.elrevex.enterprisehouse100.bus.bean.BusService;

import java.util.List;

public interface BusScreenCallback {

    void onResult(List<BusService> result);

    void onConfirmed();

}
