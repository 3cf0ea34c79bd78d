/*
 * Plain data holder for a ticket's passenger, keeping each id type and sex code beside its display
 * name.
 */
package com.elrevex.enterprisehouse100.train.bean.creat;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Passenger extends BaseBean {
	public String name;
	public String id_no;
	public String birthday;
	public String id_type;
	public String id_type_name;
	public String sex;
	public String sex_name;
}
