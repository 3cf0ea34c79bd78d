/*
 * Carries one hotel order's data as public fields: organization and user ids, payment details,
 * price and coupon amounts, order, refund and reimbursement states, timestamps, and hotel stay
 * details such as dates, star rating, room count and guest contact. Most values are strings, so
 * any arithmetic on prices needs parsing first. Only the comment score, star rate, room count and
 * the parent_pay flag are primitives.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;

import java.util.List;

public class HotelOrderInfo extends TrainBase {
    public String organization_id; //-------------用户orgid
    public String user_id;   //------------用户id
    public String out_orderid; //--外部订单ID
    public String out_order_price; //---外部订单价格
    public String state; //------------------订单状态
    public String pay_type; //-------------------支付类型
    public String alipay_trade_no; //-------------------支付宝交易号
    public String alipay_buyer_logonid; //--------------支付宝账号
    public String alipay_buyerid; //------------支付宝买家Id
    public String price;//------------------支付价格
    public String note; //---------------备注
    public String id;//  ---------------订单id
    public String city; //---------------城市
    public String out_order_state; // 外部订单状态
    public String out_order_no; // 外部订单号
    public String order_no;//-----------------订单号
    public String order_total_price; //-----------------订单总价
    /**
     * As a primitive, this reads false when it is never assigned.
     */
    public boolean parent_pay;
    public String coupon_name;
    public String coupon_cut_price; //--------------优惠金额
    public String coupon_price;  //------------成交价
    public String special;//----------优惠政策
    public String out_order_state_text; //--------------外部订单状态描述
    public String invoice_state;// 发票索取状态
    public String deductPercent;
    public String deductBaseType;

    //专项购票审批流id
    public String approve_flow_order_id;
    public String order_type;
    //申请退票的时间
    public String refund_date;
    public String refund_type; //退票状态
    public String baoxiao_state; //报销状态
    public String cabin_type;
    public String created_at; //--------------创建时间
    public String updated_at; //-------------更新时间
    /**
     * Typed as Object, so its shape is not fixed here and callers must inspect or cast it before
     * use.
     */
    public Object out_info;
    public String kind;
    public String kind_text;

    public String address;
    public String image;
    public String  detail;//房型
    public String hotel_latest_arrival_time;
    public double hotel_comment_score;
    public String hotel_departure_date;
    public String hotel_arrival_date;
    public int hotel_star_rate;
    public int numberOfRooms;
    public String hotel_category;
    public String hotel_name;
    public String ratePlanName;
    /**
     * The field and the nested class share the name hotel_contact, and the field's type resolves
     * to the inner class below.
     */
    public hotel_contact hotel_contact;
    /**
     * Elements are plain Object, so room entries carry no declared structure in this class.
     */
    public List<Object> hotel_order_rooms;
    public String roomTypeName;
    public String order_time;
    public String orderStatus;

    /**
     * A non-static inner class, so each contact is tied to an enclosing HotelOrderInfo instance.
     */
    public class hotel_contact extends BaseBean {
        public String Name;
        public String Mobile;
    }
}
