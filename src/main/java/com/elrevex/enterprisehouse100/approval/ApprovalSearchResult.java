/*
 * Holds the users returned by the person search.
 */
package com.elrevex.enterprisehouse100.approval;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 人员搜索结果
 */

public class ApprovalSearchResult extends BaseBean {
    public List<ApprovalPerson> users;
}
