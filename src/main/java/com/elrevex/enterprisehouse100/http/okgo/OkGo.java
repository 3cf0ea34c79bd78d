/*
 * Static entry points that create GET, POST and DELETE requests by handing off to HttpRequests,
 * plus an instance method that cancels by tag; OkGo keeps no settings of its own, so client and
 * headers come from HttpRequests.
 */
package com.elrevex.enterprisehouse100.http.okgo;

import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;

/**
 * The name part of the app calls the HTTP layer by; everything hands on to HttpRequests, so both
 * share one client and one set of common headers.
 */
public class OkGo {
    /**
     * Stateless singleton, kept so callers can reach cancelTag through getInstance().
     */
    private static final OkGo instance = new OkGo();

    public static OkGo getInstance() {
        return instance;
    }

    public static <T> GetRequest<T> get(String url) {
        return HttpRequests.get(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return HttpRequests.post(url);
    }

    public static <T> DeleteRequest<T> delete(String url) {
        return HttpRequests.delete(url);
    }

    /**
     * Hands the tag to HttpRequests; Request.build puts the same tag on each okhttp request it
     * creates.
     */
    public void cancelTag(Object tag) {
        HttpRequests.getInstance().cancelTag(tag);
    }
}
