package com.elrevex.enterprisehouse100.http.okgo.g;

import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;

/** Short name for JsonUtils.toJson. */
public class a {

    public static String a(Object value) {
        return JsonUtils.toJson(value);
    }
}
