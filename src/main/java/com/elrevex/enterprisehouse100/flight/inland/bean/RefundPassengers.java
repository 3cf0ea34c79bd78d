package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 乘机人信息
 */
public class RefundPassengers extends BaseBean {

    /**
     * Every field is kept as a string, gender included, unlike RefundPassengerBean.
     */
    public String id;//乘机人ID
    public String name;//乘机人姓名
    public String birthday;//乘机人生日
    public String gender;//乘机人性别
    public String cardType;//证件类型代码
    public String ticketNum;//乘机人票号
}
