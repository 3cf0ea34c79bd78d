/*
 * Carries a status code, a message and a flat list of place names with no nested records; the list
 * may be null when the response has none.
 */
package com.elrevex.enterprisehouse100.express.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 省、市或区县名称列表。
 */
public class ExpressSelectAddressBean extends BaseBean {
    private String code;
    private String message;
    private List<String> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getData() {
        return data;
    }
}
