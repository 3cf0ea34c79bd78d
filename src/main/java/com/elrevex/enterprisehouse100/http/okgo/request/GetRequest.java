/*
 * Builds GET calls: params always go into the query string, and Request.build uses builder.get(),
 * so no body is sent even if JSON was set.
 */
package com.elrevex.enterprisehouse100.http.okgo.request;

import com.elrevex.enterprisehouse100.http.okgo.request.base.Request;

import java.util.Map;

/**
 * A GET request. The builder methods are declared again here so that a chain started from
 * HttpRequests (which hands out the raw type) stays a GetRequest.
 */
public class GetRequest<T> extends Request<T, GetRequest> {

    public GetRequest(String url) {
        super(url, "GET");
    }

    @Override
    public GetRequest tag(Object tag) {
        return super.tag(tag);
    }

    @Override
    public GetRequest params(String key, String value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public GetRequest params(String key, int value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public GetRequest params(String key, long value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public GetRequest params(String key, double value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public GetRequest params(String key, boolean value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public GetRequest params(Map<String, String> params, boolean... isReplace) {
        return super.params(params, isReplace);
    }
}
