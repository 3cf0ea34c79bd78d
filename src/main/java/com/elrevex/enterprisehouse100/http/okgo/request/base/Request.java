/*
 * Collects URL, method, tag and params and turns them into an okhttp request in build. execute
 * runs it: callback.start first on the caller's thread, then an enqueued call that retries IO
 * failures up to the client's retry count, parse on okhttp's thread and deliver on the main thread
 * through a shared Handler. A cancelled call delivers null, so the callback only finishes. Cache
 * settings are stored but not used when sending.
 */
package com.elrevex.enterprisehouse100.http.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.cache.CacheMode;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * One request being built: the builder methods return the concrete request (R). execute sends it
 * off the main thread and hands the outcome to the callback on the main thread. GET and DELETE send
 * the params in the query; POST and PUT send a JSON body when one is set (the params then go in the
 * query), else the params as a form.
 */
public abstract class Request<T, R extends Request> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily on the first delivery and shared by all requests; the lock on Request.class
     * keeps two threads from each creating one.
     */
    private static Handler mainHandler;

    private final String url;
    private final String method;
    private Object tag;
    /**
     * Insertion-ordered, so fields go out in the order first put; a repeated key keeps its first
     * position with its latest value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String json;
    private String cacheKey;
    private CacheMode cacheMode;
    private long cacheTime;

    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** isReplace: callers pass none or an empty array; a value always replaces an earlier one. */
    public R params(String key, String value, boolean... isReplace) {
        // A null value is stored but skipped in build, so it sends nothing, and it replaces a
        // value put earlier under that key.
        params.put(key, value);
        return self();
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value, boolean... isReplace) {
        // Numbers go as String.valueOf text, e.g. 2.5 as "2.5" and 1e7 as "1.0E7".
        return params(key, String.valueOf(value));
    }

    public R params(String key, boolean value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(Map<String, String> params, boolean... isReplace) {
        // Merges into the current set instead of replacing it; a null map throws
        // NullPointerException.
        this.params.putAll(params);
        return self();
    }

    public R upJson(String json) {
        this.json = json;
        return self();
    }

    public R upJson(JSONObject json) {
        // Serialized at once, so later changes to the JSONObject are not sent.
        return upJson(json.toString());
    }

    public R upJsonString(String json) {
        return upJson(json);
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    /** Kept with the request; the client has no cache, so every mode asks the server. */
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return self();
    }

    public String getUrl() {
        return url;
    }

    public void execute(final JsonCallback<T> callback) {
        // start runs before build, so the dialog opens and the token is captured even for an
        // invalid URL; that failure still reaches deliver, which closes the dialog.
        callback.start(this);
        okhttp3.Request request;
        try {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL, hence the catch of
            // RuntimeException.
            request = build();
        } catch (RuntimeException e) {
            // An address that is no URL fails like a network error.
            post(callback, callback.failed(e));
            return;
        }
        HttpRequests.getInstance().getClient().newCall(request).enqueue(new Callback() {
            // Counts across clones because this same Callback is enqueued again; with a retry
            // count of 2, a host that keeps failing is tried three times (retries 0 and 1 retry, 2
            // fails) before failed is delivered.
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call is never retried or reported as an error.
                if (call.isCanceled()) {
                    post(callback, null);
                } else if (retries++ < HttpRequests.getInstance().getRetryCount()) {
                    // An okhttp call runs only once, so clone makes a fresh one for the same
                    // request; only IO failures are retried, not error statuses.
                    call.clone().enqueue(this);
                } else {
                    post(callback, callback.failed(e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                HttpResponse<T> result;
                try {
                    // Runs on okhttp's worker thread, which keeps reading and parsing the body off
                    // the main thread.
                    result = callback.parse(response);
                } catch (IOException e) {
                    result = callback.failed(e);
                } finally {
                    // Releases the connection whatever parse did.
                    response.close();
                }
                // A cancel that lands after the answer still suppresses delivery of the parsed
                // result.
                post(callback, call.isCanceled() ? null : result);
            }
        });
    }

    /** Delivers on the main thread; a null response (a cancelled call) only finishes. */
    private static <T> void post(final JsonCallback<T> callback, final HttpResponse<T> response) {
        synchronized (Request.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // Each outcome is queued to the main looper, so deliver and the hooks run on the UI thread
        // in posting order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.deliver(response);
            }
        });
    }

    private okhttp3.Request build() {
        HttpUrl.Builder address = HttpUrl.get(url).newBuilder();
        // Form encoding applies only to POST and PUT without JSON; for example a POST with a=1 and
        // JSON set goes to url?a=1 with the JSON as body.
        boolean formBody = json == null && ("POST".equals(method) || "PUT".equals(method));
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are dropped here instead of being sent as empty or "null".
            if (param.getValue() == null) {
                continue;
            }
            if (formBody) {
                form.add(param.getKey(), param.getValue());
            } else {
                address.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        // JSON beats params for the body; GET and DELETE without JSON get null, and POST or PUT
        // without params get an empty form.
        RequestBody body = json != null ? RequestBody.create(JSON, json) : formBody ? form.build() : null;
        // Puts the tag on the okhttp request itself, where the request's tag can be read back.
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(address.build()).tag(tag);
        for (Map.Entry<String, String> header : HttpRequests.getInstance().getCommonHeaders().entrySet()) {
            // header replaces any earlier value of that name; the common headers are read when
            // execute builds the call, so later changes affect only later requests.
            builder.header(header.getKey(), header.getValue());
        }
        // GET goes through builder.get(), dropping any JSON body; other methods pass body, which
        // is null for DELETE without JSON.
        if ("GET".equals(method)) {
            return builder.get().build();
        }
        return builder.method(method, body).build();
    }
}
