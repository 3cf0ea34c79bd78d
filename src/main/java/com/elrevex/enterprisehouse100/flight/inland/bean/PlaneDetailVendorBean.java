/*
 * Holds one vendor offer for a flight leg (cabin, prices, tags and policy data) and maps an int
 * cabin type to a Chinese cabin name.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class PlaneDetailVendorBean extends BaseBean {
    public String domain;
    /**
     * barePrice, price, vppr and basePrice are whole numbers, while ry_price is a double and afee
     * and discount are strings.
     */
    public int barePrice;
    public String cabin;
    public String cabinCount;
    public String ptype;
    public String wrapperId;
    public boolean fuzzy;
    public Object extMap;
    public String bprtag;
    public String afee;
    public String it;   //PAR:代表PAR代码出票 NULL : 代表普通出票
    public String price_tag;
    public int price; //订单最终价格
    public String prtag;
    public PlaneDetailLabelBean price_text;
    public Object tgqShowData;
    public String businessExt;
    public String cabin_info;
    public int cabinType;
    public double ry_price;
    public String strategy_amount;   //已审批的退改签费用
    public String price_label;       //价格描述
    public String discount;
    public int vppr;
    public int basePrice; //儿童票基础价
    public String policyId;
    public String policyType;
    public String ticket_origin;

    /**
     * Uses its parameter, not the cabinType field. Codes 0 to 5 give their own names, and any
     * other value, negative ones included, falls back to the economy name, so 7 returns the same
     * as 0.
     */
    public String getCabinName(int cabinType) {
        if (cabinType == 0) {
            return "经济舱";
        } else if (cabinType == 1) {
            return "头等舱";
        } else if (cabinType == 2) {
            return "商务舱";
        } else if (cabinType == 3) {
            return "经济舱精选";
        } else if (cabinType == 4) {
            return "经济舱y舱";
        } else if (cabinType == 5) {
            return "超值头等舱";
        } else {
            return "经济舱";
        }
    }
}
