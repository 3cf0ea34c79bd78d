/*
 * Builds DELETE calls: Request.build puts the params in the query and sends no body unless JSON
 * was set through the inherited upJson.
 */
package com.elrevex.enterprisehouse100.http.okgo.request;

import com.elrevex.enterprisehouse100.http.okgo.request.base.Request;

import java.util.Map;

/**
 * A DELETE request. The builder methods are declared again here so that a chain started from
 * HttpRequests (which hands out the raw type) stays a DeleteRequest.
 */
public class DeleteRequest<T> extends Request<T, DeleteRequest> {

    public DeleteRequest(String url) {
        // The method string reaches builder.method("DELETE", body), where body is null without
        // JSON.
        super(url, "DELETE");
    }

    @Override
    public DeleteRequest tag(Object tag) {
        return super.tag(tag);
    }

    @Override
    public DeleteRequest params(String key, String value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public DeleteRequest params(String key, int value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public DeleteRequest params(String key, long value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public DeleteRequest params(String key, double value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public DeleteRequest params(String key, boolean value, boolean... isReplace) {
        return super.params(key, value, isReplace);
    }

    @Override
    public DeleteRequest params(Map<String, String> params, boolean... isReplace) {
        return super.params(params, isReplace);
    }
}
