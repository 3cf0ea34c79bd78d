/*
 * Response body for a list of saved express addresses. Each entry keeps the region parts, street
 * address, company, contact name and mobile, plus fully_address and no. The order screen shows and
 * posts fully_address as the whole address and posts no as the address number. ExpressActivity
 * passes entries through intent extras and reads them with getSerializableExtra, so the entry type
 * must remain serializable.
 */
package com.elrevex.enterprisehouse100.express.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 快递地址簿一页；code "0" 为成功。
 */
public class ExpressAddressBean extends BaseBean {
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
        private String no;
        private String province;
        private String city;
        private String county;
        private String address;
        private String company_name;
        private String contacts;
        private String contact_mobile;
        private String fully_address;
        /**
         * 本地选中标记
         */
        private transient boolean checked;

        public String getNo() {
            return no;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getCounty() {
            return county;
        }

        public String getAddress() {
            return address;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getContacts() {
            return contacts;
        }

        public String getContact_mobile() {
            return contact_mobile;
        }

        public String getFully_address() {
            return fully_address;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
