/*
 * Holds one approval record as public fields: its status, whether it can be approved, its item
 * orders, its approver nodes, the cc person and the applicant details.
 */
package com.elrevex.enterprisehouse100.approval;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class Approval extends BaseBean{
	public int id;//审批单ID
	public String no;//审批单编号
	public String status;//审批单状态
	public boolean can_approve;//是否可审批
	public String name;//审批单类型
	public List<ApprovalCreateBean> approve_flow_orders;//审批单
	public List<ApprovalNode> approve_flow_nodes;//审批人
	public ApprovalNode cc;//抄送人
	public String current_approved_user;
	public String created_at;
	public String owner_avatar;//申请人头像
	public String owner_name;//申请人
	public String memo;//申请说明
	public String next_approved_user_name;//下一审批人
	public String af_type;

	@Override
	public String toString() {
		// Prints only the first seven fields; cc, the applicant fields, memo and the fields after
		// them are left out.
		return "Approval{" +
				"id=" + id +
				", no='" + no + '\'' +
				", status='" + status + '\'' +
				", can_approve=" + can_approve +
				", name='" + name + '\'' +
				", approve_flow_orders=" + approve_flow_orders +
				", approve_flow_nodes=" + approve_flow_nodes +
				'}';
	}
}
