/*
 * Receives the data part of the payment response read by ConfirmPassActivity. status picks the
 * outcome, trade_type chooses Alipay or WeChat for a pending trade, and out_trade_string carries
 * the string passed to that SDK.
 */
package com.elrevex.enterprisehouse100.unified.pay;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 支付结果bean
 */
public class PayReust extends BaseBean {

    public String account_id;
    public String account_type;
    public String amount;
    public String base_order_id;
    public String created_at;
    public int id;
    public String organization_id;
    public String out_trade_no;
    public String paid_at;
    public String source_id;
    public String source_type;
    public String status;
    public String succeeded_at;
    public String trade_type;
    public String transaction_no;
    public String updated_at;
    public String user_id;
    //Alipay、Wechat支付方式向第三方发起交易时使用,值为第三方交易串
    public String out_trade_string;
    //订单号
    public String no;

    @Override
    public String toString() {
        // Prints only the order number, status, amount and trade string; the other fields are left
        // out.
        StringBuilder builder = new StringBuilder();
        builder.append("PayReust{no='").append(no);
        builder.append("', status='").append(status);
        builder.append("', amount='").append(amount);
        builder.append("', out_trade_string='").append(out_trade_string);
        builder.append("'}");
        return builder.toString();
    }
}
