/*
 * Holds cookies in one synchronized list, replacing duplicates on save and dropping expired
 * entries while it collects the ones matching a URL.
 */
package com.elrevex.enterprisehouse100.http.okgo.cookie.store;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Cookies kept in memory for the life of the process. */
public class MemoryCookieStore {
    private final List<Cookie> cookies = new ArrayList<>();

    /** A cookie replaces the one with the same name, domain and path. */
    public synchronized void saveCookies(List<Cookie> received) {
        for (Cookie cookie : received) {
            // Walking backwards keeps the indexes still to visit valid after a removal; a batch
            // holding two cookies with the same key keeps only the later one.
            for (int i = cookies.size() - 1; i >= 0; i--) {
                Cookie old = cookies.get(i);
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    cookies.remove(i);
                }
            }
            cookies.add(cookie);
        }
    }

    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Expired cookies are purged here, on read, not on save; one expiring exactly now is still
        // sent, and the result comes out newest first because of the backward walk.
        for (int i = cookies.size() - 1; i >= 0; i--) {
            if (cookies.get(i).expiresAt() < now) {
                cookies.remove(i);
            } else if (cookies.get(i).matches(url)) {
                matching.add(cookies.get(i));
            }
        }
        return matching;
    }
}
