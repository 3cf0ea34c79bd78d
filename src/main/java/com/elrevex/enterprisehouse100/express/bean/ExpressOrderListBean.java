/*
 * Holds one page of express orders as the response carries them: a status code and message, then
 * for each order its number, creation time, state name, payment name, amount, a flag and a nested
 * record with the sender's and receiver's provinces. Only getters are shown, so the fields are
 * filled from outside by whatever parses the response.
 */
package com.elrevex.enterprisehouse100.express.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 快递订单列表一页；code "0" 为成功。
 */
public class ExpressOrderListBean extends BaseBean {
    private String code;
    private String message;
    /**
     * May be null when the response carries no list; nothing here supplies an empty default.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends BaseBean {
        private String no;
        private String created_at;
        private String state_name;
        private String pay_type_name;
        /**
         * The amount is kept as text, so any arithmetic on it needs a parse first.
         */
        private String amount;
        private boolean can_disable;
        private ServiceOrderBean service_order;

        public String getNo() {
            return no;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getState_name() {
            return state_name;
        }

        public String getPay_type_name() {
            return pay_type_name;
        }

        public String getAmount() {
            return amount;
        }

        public boolean isCan_disable() {
            return can_disable;
        }

        public ServiceOrderBean getService_order() {
            return service_order;
        }

        public static class ServiceOrderBean extends BaseBean {
            private String sender_province;
            private String receiver_province;

            public String getSender_province() {
                return sender_province;
            }

            public String getReceiver_province() {
                return receiver_province;
            }
        }
    }
}
