/*
 * Holds one car-type price estimate: the supplier, the car type and its description, seats and
 * baggage, the price and sale price, and a special-line flag. It also has a local isSelect flag
 * that records whether the UI has selected this estimate.
 */
package com.elrevex.enterprisehouse100.reception.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Estimate extends BaseBean {

    public String timestamp;
    public int carTypeId;
    public String supplierCd;
    public String supplierName;
    public String alias;
    public String carTypeName;
    public String carTypeDesc;
    public int seats;
    public int baggages;
    public String supplierNameAlias;
    public String priceEstimateMark;

    public double price;

    public double salePrice;

    public boolean specialLine;

    /**
     * 本地用于显示是否被选中
     */
    public boolean isSelect = false;


    /**
     * Prints only the id, supplier, price and capacity fields, for logging.
     */
    @Override
    public String toString() {
        return "Estimate{" +
                "carTypeId='" + carTypeId + '\'' +
                "supplierCd='" + supplierCd + '\'' +
                ", supplierName='" + supplierName + '\'' +
                ", price=" + price +
                ", seats=" + seats +
                ", baggages=" + baggages +
                '}';
    }
}
