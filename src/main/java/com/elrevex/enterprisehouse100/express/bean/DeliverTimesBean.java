/*
 * Response body for the delivery-type list: status code, message, and a list of types. Each type
 * has its business type code, the description the order screen displays, and a deliver_time
 * string.
 */
package com.elrevex.enterprisehouse100.express.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 快件类型及其预计送达时间；code "0" 为成功。
 */
public class DeliverTimesBean extends BaseBean {
    private String code;
    private String message;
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
        private String business_type;
        private String business_type_desc;
        /**
         * "寄件时间,送达时间"
         */
        private String deliver_time;
        /**
         * Being transient, this local selection flag is skipped by Java serialization and, by
         * default, by Gson, so each parsed or deserialized instance starts unchecked.
         */
        private transient boolean checked;

        public String getBusiness_type() {
            return business_type;
        }

        public String getBusiness_type_desc() {
            return business_type_desc;
        }

        public String getDeliver_time() {
            return deliver_time;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
