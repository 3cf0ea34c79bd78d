/*
 * Holds an approval default configuration: business type, department and organization ids, first
 * and second approvers, a cc person, and whether a memo is required.
 */
package com.elrevex.enterprisehouse100.approval;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class ApprovalDefault extends BaseBean{
    public String biz_type;
    public int department_id;
    public int organization_id;
    public Approval_Person first_approver;
    public Approval_Person second_approver;
    public Approval_Person cc;
    public boolean memo_required;
}
