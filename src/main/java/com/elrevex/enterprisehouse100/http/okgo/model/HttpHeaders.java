/*
 * Insertion-ordered map of header names to values; putting an existing name replaces its value but
 * keeps its first position.
 */
package com.elrevex.enterprisehouse100.http.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Header names and values, in the order they were put. */
public class HttpHeaders {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        headers.put(key, value);
    }

    public void putAll(HttpHeaders other) {
        headers.putAll(other.headers);
    }

    public String get(String key) {
        return headers.get(key);
    }

    public void remove(String key) {
        headers.remove(key);
    }

    /**
     * Returns the live entry view, so an iteration sees puts and removals made afterwards.
     */
    public Set<Map.Entry<String, String>> entrySet() {
        return headers.entrySet();
    }
}
