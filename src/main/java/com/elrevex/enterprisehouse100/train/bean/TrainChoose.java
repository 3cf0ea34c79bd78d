/*
 * Pairs a train number with its seat strings; extending TrainBase gives it the seat helpers too.
 */
package com.elrevex.enterprisehouse100.train.bean;

import java.util.List;

/**
 * 功能：购票选择列车和坐席
 */
public class TrainChoose extends TrainBase {

    public String train_no;
    public List<String> seat_info ;

    @Override
    public String toString() {
        return "TrainChoose{" + "train_no='" + train_no + '\'' + ", seat_info=" + seat_info + '}';
    }

}
