/*
 * Approver record with organization id, avatar, cell and name; toString prints only cell and
 * user_organization_id.
 */
package com.elrevex.enterprisehouse100.approval;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 审批人实体
 */

public class Approval_Person extends BaseBean {
    public  int user_organization_id;
    public String avatar;
    public  String cell;
    public String name;

    @Override
    public String toString() {
        return "Approval_Person{" +
                ", cell='" + cell + '\'' +
                ", user_organization_id=" + user_organization_id +
                '}';
    }
}
