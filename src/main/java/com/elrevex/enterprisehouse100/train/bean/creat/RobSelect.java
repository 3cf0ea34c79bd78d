/*
 * Name, text and main flag for one entry of Service_order's grab lists.
 */
package com.elrevex.enterprisehouse100.train.bean.creat;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class RobSelect extends BaseBean {
	public String name;
	public String text;
	public boolean main;
}
