/*
 * Carries a numeric code and a message through HttpResponse to onError; the public fields repeat
 * the Throwable message so callers can read either.
 */
package com.elrevex.enterprisehouse100.http.okgo.exception;

/**
 * Why a request did not succeed: the server's code (or the HTTP status, -1 without an answer) and
 * the message to show.
 */
public class MyResponseException extends Exception {
    public int code;
    public String message;

    public MyResponseException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the field, so assigning message later changes what getMessage reports.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
