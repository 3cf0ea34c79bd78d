/*
 * Holds app-wide HTTP settings in one eagerly created instance: the OkHttpClient, the headers
 * meant for every request, the retry count and the application. The instance setters return the
 * instance so configuration can be chained after getInstance. The static factories only construct
 * a request object for the URL. Cancelling walks the client dispatcher's queued calls and then its
 * running calls, matching request tags by equals.
 */
package com.elrevex.enterprisehouse100.http.okgo;

import android.app.Application;

import com.elrevex.enterprisehouse100.http.okgo.cache.CacheMode;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpHeaders;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PutRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The app's HTTP entry: the static factories start a request, the instance holds the one client,
 * the headers sent with every request and the retry count. OkGo hands on to this class.
 * <p>
 * The factories hand out the raw request types: the callback's own type argument decides what the
 * answer is parsed into, so a call with or without a type argument (Java) or without one (Kotlin)
 * builds the same request.
 */
public class HttpRequests {
    /**
     * Created when the class loads, so getInstance never returns null, even before init is called.
     */
    private static final HttpRequests instance = new HttpRequests();

    private Application application;
    /**
     * A default client exists from the start; setOkHttpClient replaces it, and calls already made
     * on the old client are no longer reached by cancelTag(Object).
     */
    private OkHttpClient client = new OkHttpClient();
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    /**
     * Defaults to 0 until setRetryCount is called.
     */
    private int retryCount;
    /**
     * Final and shared: addCommonHeaders merges into it, and getCommonHeaders returns this same
     * object, so changes made through the getter affect every later user.
     */
    private final HttpHeaders commonHeaders = new HttpHeaders();

    public static HttpRequests getInstance() {
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** Another spelling of get. */
    public static GetRequest request(String url) {
        return get(url);
    }

    /** Another spelling of get. */
    public static GetRequest getRequest(String url) {
        return get(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }

    /** Cancels the queued and running calls of the client that carry the tag. */
    public static void cancelTag(OkHttpClient client, Object tag) {
        // A null client or null tag makes this a no-op. A null request tag never matches, because
        // equals is called on the given tag.
        if (client == null || tag == null) {
            return;
        }
        // Queued calls are cancelled before running ones. Both lists come from the dispatcher at
        // the time of the call, so a call queued afterwards is not affected.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public HttpRequests init(Application application) {
        this.application = application;
        return this;
    }

    public HttpRequests setOkHttpClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public HttpRequests setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public HttpRequests setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public HttpRequests addCommonHeaders(HttpHeaders headers) {
        // Merges the given headers into the common set instead of replacing the set.
        commonHeaders.putAll(headers);
        return this;
    }

    public void removeCommonHeader(String key) {
        commonHeaders.remove(key);
    }

    public void cancelTag(Object tag) {
        // Uses whichever client is current when called.
        cancelTag(client, tag);
    }

    public OkHttpClient getClient() {
        return client;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
