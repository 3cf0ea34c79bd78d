/*
 * Wraps the passenger list with its count, a phone, the remaining number of addable linkers and
 * the maximum.
 */
package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 功能：常用联系人
 */
public class Person12306Result extends BaseBean {
    public int count;
    public String phone;
    public List<Person12306> memberLinkers;
    public int canAddLinker;//可以新加联系人数量
    public int maxLinker;
}
