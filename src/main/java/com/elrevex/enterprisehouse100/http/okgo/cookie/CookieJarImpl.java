/*
 * Adapts MemoryCookieStore to okhttp's CookieJar: okhttp calls saveFromResponse after each answer
 * and loadForRequest before each send, and both use the single store passed in.
 */
package com.elrevex.enterprisehouse100.http.okgo.cookie;

import com.elrevex.enterprisehouse100.http.okgo.cookie.store.MemoryCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** Keeps the cookies the server sets and sends them back with later requests. */
public class CookieJarImpl implements CookieJar {
    private final MemoryCookieStore store;

    public CookieJarImpl(MemoryCookieStore store) {
        this.store = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The url is not passed on; the store keys cookies by name, domain and path only.
        store.saveCookies(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.loadCookies(url);
    }
}
