/*
 * Cache choices a request can record; Request keeps the value but sends every call to the server.
 */
package com.elrevex.enterprisehouse100.http.okgo.cache;

/** NO_CACHE: always ask the server; DEFAULT: follow the HTTP cache rules. */
public enum CacheMode {
    NO_CACHE, DEFAULT
}
