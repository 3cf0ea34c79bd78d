/*
 * Holds one person entry in an approval timeline: name, avatar, status label, approval time and
 * memo, plus a canChoice flag. The detail screen builds the applicant's entry with the four-string
 * constructor and puts the server nodes after it.
 */
package com.elrevex.enterprisehouse100.approval;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class ApprovalNode extends BaseBean {
    public int id;
    public String user_name;
    public int userorganization_id;
    public String status;
    public String approved_at;
    public String avatar;
    public String memo;

    public boolean canChoice;

    public ApprovalNode(){}

    /**
     * Its argument order differs from the other four-argument constructor. Here the time comes
     * first and the status last, and canChoice stays false.
     */
    public ApprovalNode(String approved_at,String user_name,String avatar,String status){
        this.approved_at = approved_at;
        this.avatar = avatar;
        this.user_name = user_name;
        this.status = status;
    }

    /**
     * Leaves approved_at null and sets canChoice from the last argument.
     */
    public ApprovalNode(String user_name,String avatar,String status,boolean canChoice){
        this.user_name = user_name;
        this.avatar = avatar;
        this.status = status;
        this.canChoice = canChoice;
    }

    @Override
    public String toString() {
        return "ApprovalNode{" +
                "avatar='" + avatar + '\'' +
                ", user_name='" + user_name + '\'' +
                ", id=" + id +
                ", canChoice=" + canChoice +
                '}';
    }
}
