/*
 * Holds the users of a department-members response; ApprovalPersonActivity filters these by name
 * into its list.
 */
package com.elrevex.enterprisehouse100.approval;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 获取某个部门的员工
 */

public class ApprovalPersonResult extends BaseBean {

    public List<ApprovalPerson> users;


    @Override
    public String toString() {
        return "ApprovalPersonResult{" +
                "users=" + users +
                '}';
    }
}
