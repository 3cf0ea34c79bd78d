/*
 * Interceptor that, unless its level is NONE, logs the outgoing method, URL and body, then the
 * status, elapsed milliseconds and answer body, to a java.util.logging Logger at the chosen print
 * level.
 */
package com.elrevex.enterprisehouse100.http.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and its answer through java.util.logging under the given tag: at BODY the
 * request line, the sent body, the status and the answer's body.
 */
public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {
        NONE, BODY
    }

    private final Logger logger;
    /**
     * NONE by default, so nothing is logged until setLevel(BODY) is called.
     */
    private Level level = Level.NONE;
    private java.util.logging.Level printLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setPrintLevel(java.util.logging.Level printLevel) {
        this.printLevel = printLevel;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        String sent = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            // Writing the body into a buffer copies it for logging; the request itself is passed
            // on unchanged.
            request.body().writeTo(buffer);
            sent = buffer.readUtf8();
        }
        logger.log(printLevel, "--> " + request.method() + " " + request.url() + " " + sent);
        long start = System.nanoTime();
        // Times only the downstream call; integer division truncates, so 1,999,999 ns logs as 1
        // ms.
        Response response = chain.proceed(request);
        // peekBody reads a copy, leaving the real body unread for JsonCallback.parse;
        // Long.MAX_VALUE buffers the whole answer in memory.
        logger.log(printLevel, "<-- " + response.code() + " " + request.url() + " ("
                + (System.nanoTime() - start) / 1000000 + " ms) " + response.peekBody(Long.MAX_VALUE).string());
        return response;
    }
}
