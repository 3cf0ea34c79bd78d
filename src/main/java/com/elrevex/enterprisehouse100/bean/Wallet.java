/*
 * Holds account balance data: credit, parent-pay and manager flags, the total, surplus and own
 * amounts, and a repayment date string. toString prints every field except the repayment date.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Wallet extends BaseBean {

    public boolean is_credit;
    public boolean parent_pay;
    public boolean is_manager;
    public double total_amount;
    public double surplus_amount;
    public double my_amount;
    public String repayment_date;

    @Override
    public String toString() {
        return "Wallet{" +
                "is_credit=" + is_credit +
                ", parent_pay=" + parent_pay +
                ", is_manager=" + is_manager +
                ", total_amount=" + total_amount +
                ", surplus_amount=" + surplus_amount +
                ", my_amount=" + my_amount +
                '}';
    }
}
