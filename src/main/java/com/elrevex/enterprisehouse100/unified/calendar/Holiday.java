/*
 * Fields for a holiday: its date, name and category.
 */
package com.elrevex.enterprisehouse100.unified.calendar;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Holiday extends BaseBean {
    public String date;
    public String name;
    public int category;
}
