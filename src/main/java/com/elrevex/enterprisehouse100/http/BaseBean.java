/*
 * Serializable base for the response beans, with one static helper that joins up to three remark
 * strings with ';' and falls back to a given text when all are empty.
 */
package com.elrevex.enterprisehouse100.http;

import com.elrevex.enterprisehouse100.util.StringUtil;

import java.io.Serializable;

public class BaseBean implements Serializable {

    /**
     * Uses the built-in placeholder text as the fallback.
     */
    public static String getRemark(String normRemark, String orderRemark, String reason) {
        return getRemark(normRemark, orderRemark, reason, "暂无备注");
    }

    public static String getRemark(String normRemark, String orderRemark, String reason, String empty) {
        // Each part that StringUtil reports non-empty is appended, with ';' only when something
        // precedes it: ("A", "B", "C") gives "A;B;C", and only reason "C" gives "C".
        String remark = StringUtil.isNotEmpty(normRemark) ? normRemark : "";
        if (StringUtil.isNotEmpty(orderRemark)) {
            remark += (StringUtil.isEmpty(remark) ? "" : ";") + orderRemark;
        }
        if (StringUtil.isNotEmpty(reason)) {
            remark += (StringUtil.isEmpty(remark) ? "" : ";") + reason;
        }
        remark = StringUtil.isNotEmpty(remark) ? remark : empty;
        return remark;
    }
}
