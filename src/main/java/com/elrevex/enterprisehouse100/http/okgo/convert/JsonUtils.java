package com.elrevex.enterprisehouse100.http.okgo.convert;

/** Another name for utils.JsonUtils. */
public class JsonUtils extends com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils {
}
