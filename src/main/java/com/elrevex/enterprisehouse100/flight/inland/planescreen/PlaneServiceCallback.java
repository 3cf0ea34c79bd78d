/*
 * Receives the outcome of a flight list step: either the arranged list or a signal that nothing
 * matched.
 */
package com.elrevex.enterprisehouse100.flight.inland.planescreen;

import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;

import java.util.List;

public interface PlaneServiceCallback {
    void onListReady(List<PlaneServiceBean> lists);//整理后的数据结果

    void onNoResult();

}
