package com.elrevex.enterprisehouse100.http.okgo.JsonUtil;

/** Another name for utils.JsonUtils. */
public class JsonUtils extends com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils {
}
