/*
 * Adds nothing to Response; JsonCallback creates every outcome as an HttpResponse, so callers of
 * either type get the same object.
 */
package com.elrevex.enterprisehouse100.http.okgo.model;

/**
 * The name most of the app reads a Response under; JsonCallback hands each outcome to the
 * HttpResponse overloads, which pass it on to the Response ones.
 */
public class HttpResponse<T> extends Response<T> {

    public HttpResponse(int code, T body, Throwable exception, okhttp3.Response rawResponse) {
        super(code, body, exception, rawResponse);
    }
}
