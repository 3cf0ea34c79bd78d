/*
 * Builds POST calls: with a JSON string set, the body is that JSON with a UTF-8 JSON media type
 * and the params move to the query; without one, the params go as a form body.
 */
package com.elrevex.enterprisehouse100.http.okgo.request;

import com.elrevex.enterprisehouse100.http.okgo.request.base.Request;

import java.util.Map;

/**
 * A POST request. The builder methods are declared again here so that a chain started from
 * HttpRequests (which hands out the raw type) stays a PostRequest.
 */
public class PostRequest<T> extends Request<T, PostRequest> {

    public PostRequest(String url) {
        super(url, "POST");
    }

    @Override
    public PostRequest tag(Object tag) {
        return super.tag(tag);
    }

    @Override
    public PostRequest params(String key, String value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public PostRequest params(String key, int value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public PostRequest params(String key, long value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public PostRequest params(String key, double value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public PostRequest params(String key, boolean value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public PostRequest params(Map<String, String> params, boolean... isReplace) {
        return super.params(params, isReplace);
    }

    @Override
    public PostRequest upJson(String json) {
        return super.upJson(json);
    }

    @Override
    public PostRequest upJson(org.json.JSONObject json) {
        return super.upJson(json);
    }

    @Override
    public PostRequest upJsonString(String json) {
        return super.upJsonString(json);
    }
}
