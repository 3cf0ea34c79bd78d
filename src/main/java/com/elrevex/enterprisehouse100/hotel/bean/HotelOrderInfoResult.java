/*
 * Wraps one page of hotel orders, with paging data in page and that page's orders in result.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.page;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;

import java.util.List;

public class HotelOrderInfoResult extends TrainBase {
    public page page;
    public List<HotelOrderInfo> result;
}
