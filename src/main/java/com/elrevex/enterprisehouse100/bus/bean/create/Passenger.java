/*
 * One traveller on a ticket: name, sex and id type each as a code plus a display name, the id
 * number and the birthday, all as strings.
 */
package com.elrevex.enterprisehouse100.bus.bean.create;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Passenger extends BaseBean {

    public String name;
    public String sex;
    public String sex_name;
    public String id_type; // 证件类型
    public String id_type_name; // 证件名称
    public String id_no;
    // 乘客生日
    public String birthday;


}
