package com.elrevex.enterprisehouse100.http.okgo.json;

/** Another name for utils.JsonUtils. */
public class JsonUtils extends com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils {
}
