/*
 * Carries an approval push as an id and status pair, with a toString that prints both fields.
 */
package com.elrevex.enterprisehouse100.approval;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 推送审批
 */

public class ApprovalPush extends BaseBean{
    public String id;
    public String status;

    @Override
    public String toString() {
        return "ApprovalPush{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
