/*
 * Immutable outcome record; each value has a bare getter and a get-prefixed one, both returning
 * the same field.
 */
package com.elrevex.enterprisehouse100.http.okgo.model;

/**
 * What a request ended with: the parsed body (kept when the server refused), the HTTP status (-1
 * when no answer came) and, unless it succeeded, the exception saying why.
 */
public class Response<T> {
    private final int code;
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    public Response(int code, T body, Throwable exception, okhttp3.Response rawResponse) {
        this.code = code;
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public T body() {
        return body;
    }

    public T getBody() {
        return body;
    }

    public int code() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }

    public Throwable exception() {
        return exception;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    /**
     * Success means no exception, not a 2xx status: a 200 with a non-zero envelope code is
     * unsuccessful, while an empty body parsed to null with no exception is successful.
     */
    public boolean isSuccessful() {
        return exception == null;
    }
}
