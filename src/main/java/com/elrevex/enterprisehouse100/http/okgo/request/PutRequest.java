/*
 * Builds PUT calls the same way as POST: a set JSON string becomes the body and the params go to
 * the query; otherwise the params become a form body, which may be empty.
 */
package com.elrevex.enterprisehouse100.http.okgo.request;

import com.elrevex.enterprisehouse100.http.okgo.request.base.Request;

import java.util.Map;

/**
 * A PUT request. The builder methods are declared again here so that a chain started from
 * HttpRequests (which hands out the raw type) stays a PutRequest.
 */
public class PutRequest<T> extends Request<T, PutRequest> {

    public PutRequest(String url) {
        // okhttp rejects a PUT without a body, and build always supplies one here: the JSON, or a
        // form that is empty when there are no params.
        super(url, "PUT");
    }

    @Override
    public PutRequest tag(Object tag) {
        return super.tag(tag);
    }

    @Override
    public PutRequest params(String key, String value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public PutRequest params(String key, int value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public PutRequest params(String key, long value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public PutRequest params(String key, double value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public PutRequest params(String key, boolean value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public PutRequest params(Map<String, String> params, boolean... isReplace) {
        return super.params(params, isReplace);
    }

    @Override
    public PutRequest upJson(String json) {
        return super.upJson(json);
    }

    @Override
    public PutRequest upJson(org.json.JSONObject json) {
        return super.upJson(json);
    }

    @Override
    public PutRequest upJsonString(String json) {
        return super.upJsonString(json);
    }
}
