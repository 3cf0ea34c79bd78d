/*
 * Holds the data for one project, parsed from the project list response and passed between the two
 * activities as an intent extra; the two-argument constructor builds the id -1 placeholder entry.
 */
package com.elrevex.enterprisehouse100.unified.remark;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class ProjectCenter extends BaseBean {

	public ProjectCenter() {
	}

	public ProjectCenter(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int id;
	public int organization_id;    // 项目所属组织ID
	public String name;            // 项目名称
	public String no;              // 项目编号
	public String charge_type;
	public String begin_at;        // 项目开始时间
	public String end_at;          // 项目结束时间
	public String out_no;          // 项目外部编号
	public String state;           // 项目状态
	public String memo;            // 备注
	public String created_at;      // 创建时间
	public String updated_at;      // 更新时间
	public String disabled_at;

	/**
	 * Only id, name and no are printed.
	 */
	@Override
	public String toString() {
		return "ProjectCenter{" +
				"id=" + id +
				", name='" + name + '\'' +
				", no='" + no + '\'' +
				'}';
	}
}
