/*
 * Holds one remaining-ticket row: train, seat class code and name, price, seat count, a number, a
 * train_at string, category, both stations and a memo.
 */
package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 功能：余票查询内容
 */
public class TrainInterval extends BaseBean {

    public String train_no;
    public String seat_class_name;
    public String seat_class;
    public double price;
    public int seats;
    public int no;
    public String train_at;
    public String category;
    public String from_station;
    public String to_station;
    public String memo;

}
