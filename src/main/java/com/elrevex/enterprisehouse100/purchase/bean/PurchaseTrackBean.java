/*
 * Holds the list of PurchaseTrackQueryBean entries under orderTrack, added to whatever BaseBean
 * carries, with a plain getter and setter.
 */
package com.elrevex.enterprisehouse100.purchase.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class PurchaseTrackBean extends BaseBean {


    private List<PurchaseTrackQueryBean> orderTrack;

    public List<PurchaseTrackQueryBean> getOrderTrack() {
        return orderTrack;
    }

    public void setOrderTrack(List<PurchaseTrackQueryBean> orderTrack) {
        this.orderTrack = orderTrack;
    }
}
