/*
 * Data bean for an order's reimbursement: the order number, state, note and reject reason, plus
 * the type, content, cost and time shown on the detail screen.
 */
package com.elrevex.enterprisehouse100.unified.reimburse;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Reimburse extends BaseBean {

    public String no;
    public String reimburse_state;
    public String reimburse_note;
    public String reimburse_reject;

    public String type;
    public String type_content;
    public String cost;
    public String time;

    /**
     * The text covers only the number, state and note.
     */
    @Override
    public String toString() {
        return "Reimburse{" +
                "no='" + no + '\'' +
                ", reimburse_state='" + reimburse_state + '\'' +
                ", reimburse_note='" + reimburse_note + '\'' +
                '}';
    }
}
