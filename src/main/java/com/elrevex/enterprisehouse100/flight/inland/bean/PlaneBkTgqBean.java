/*
 * Describes refund and change terms for one leg: permission flags, summary texts and two lists of
 * fee points, which DoubleRefundPager turns into its refund and change rows.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class PlaneBkTgqBean extends BaseBean {
    public boolean canRefund;
    public boolean canCharge;
    public boolean allowChange;
    public String signText;
    public String tgqText;
    public List<TgqPointCharges> refundPointCharges;   // 退票费用节点
    public List<TgqPointCharges> changePointCharges;   // 改签费用节点

    public boolean isEtrip;
}
