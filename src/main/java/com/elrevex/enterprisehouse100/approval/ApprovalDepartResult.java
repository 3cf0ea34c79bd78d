/*
 * Wraps the department list that the organization-departments request returns inside the
 * response's data field.
 */
package com.elrevex.enterprisehouse100.approval;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class ApprovalDepartResult extends BaseBean{
    public List<ApprovalDepart> departments;

    @Override
    public String toString() {
        return "ApprovalDepartResult{" +
                "departments=" + departments +
                '}';
    }
}
