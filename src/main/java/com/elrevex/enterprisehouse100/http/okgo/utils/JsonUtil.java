package com.elrevex.enterprisehouse100.http.okgo.utils;

/** Another name for utils.JsonUtils. */
public class JsonUtil extends com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils {
}
