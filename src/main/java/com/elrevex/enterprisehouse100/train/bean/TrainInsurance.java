/*
 * Describes one insurance product as plain public fields: name, description, type code and name,
 * unit price, minimum and maximum ages and purchase counts for the man and child groups, plus
 * merchant, online flag and timestamps. Price and quota are strings while ages, counts and type
 * code are ints, so unset ints read as 0 and the price must be parsed before any arithmetic.
 */
package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 功能：火车票保险
 */
public class TrainInsurance extends BaseBean {

    /**
     * verification_href :
     * insure_desc : 返修后出现意外，航空公司延误/取消导致的意外运输借中通意外，旅途中遭受的意外伤害保险极有包含境外意外，交通意外等意外，可单独购买
     * max_child_buy_num : 0
     * insurce_clause :
     * max_child_age : 0
     * insurce_flag : 0
     * insure_quota :
     * min_child_age : 0
     * code :
     * insure_name : 飞意险
     * max_man_age : 49
     * insure_days : 0
     * id : 3
     * pub_pid : 100025150
     * created_at : 2017-02-20 12:05:44
     * max_man_buy_num : 9
     * insurance_type : 1
     * min_man_age : 20
     * insure_unit_price : 15.00
     * updated_at : 2017-04-06 13:50:40
     * insure_type_code : 200000
     * insure_type_name : 飞机
     * verification_tele :
     */

    public String verification_href;
    public String insure_desc;
    public int max_child_buy_num;
    public String insurce_clause;
    public int max_child_age;
    public int insurce_flag;
    public String insure_quota;
    public int min_child_age;
    public String code;
    public String insure_name;
    public int max_man_age;
    public int insure_days;
    public int id;
    public String pub_pid;
    public String created_at;
    public int max_man_buy_num;
    public String insurance_type;
    public int min_man_age;
    /**
     * Kept as text, such as 15.00 in the sample above, so its two decimals survive until parsed.
     */
    public String insure_unit_price;
    public String updated_at;
    public int insure_type_code;
    public String insure_type_name;
    public String verification_tele;
    public String merchan_name;
    public boolean online;

}
