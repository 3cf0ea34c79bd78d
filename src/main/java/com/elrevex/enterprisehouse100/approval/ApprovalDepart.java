/*
 * Holds one department entry, its id and name, as returned in the organization department list.
 */
package com.elrevex.enterprisehouse100.approval;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class ApprovalDepart extends BaseBean{
    public int id;
    public String name;

    @Override
    public String toString() {
        return "ApprovalDepart{" +
                ", name='" + name + '\'' +
                '}';
    }
}
