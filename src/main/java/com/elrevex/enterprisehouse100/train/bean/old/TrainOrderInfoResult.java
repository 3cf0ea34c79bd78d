/*
 * Wraps one TrainOrderInfo with its TrainInsurance and a can_baoxiao flag. toString shows only the
 * order, through TrainOrderInfo.toString.
 */
package com.elrevex.enterprisehouse100.train.bean.old;

import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainInsurance;

public class TrainOrderInfoResult extends TrainBase {

    public TrainOrderInfo order;
    public TrainInsurance insurance;
    public boolean can_baoxiao;


    @Override
    public String toString() {
        return "TrainOrderInfoResult [order=" + order + "]";
    }

}
