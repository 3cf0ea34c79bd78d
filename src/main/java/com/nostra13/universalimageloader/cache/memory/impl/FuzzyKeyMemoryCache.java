/*
 * Wraps another MemoryCache so that putting an image first evicts one older entry whose key the
 * given comparator treats as the same image. Only put uses the comparator. Every other call passes
 * straight through, so get still needs the exact key. The wrapped cache remains the real store,
 * and its monitor is the lock for the scan-and-remove step.
 */
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/** Memory cache wrapper that removes a cached entry whose key the comparator treats as equal before putting a new one. */
public class FuzzyKeyMemoryCache implements MemoryCache {
    /**
     * The real store, and also the object put synchronizes on.
     */
    private final MemoryCache cache;
    /**
     * Only the test compare(...) == 0 is used; the ordering the comparator defines never matters.
     */
    private final Comparator<String>  keyComparator;

    public FuzzyKeyMemoryCache(MemoryCache cache, Comparator<String> cacheKeyComparator) {
        this.cache = cache;
        this.keyComparator = cacheKeyComparator;
    }

    /**
     * Takes the lock on the wrapped cache so that scanning the keys and removing a match happen as
     * one step for any other code that also locks on it. The put itself runs outside the lock.
     */
    @Override
    public boolean put(String imageUri, Bitmap bitmap) {
        // Check whether this image has old version in cache
        synchronized (cache) {
            String keyToRemove = null;
            // Stops at the first key the comparator calls equal, so at most one existing entry is
            // removed per put.
            for (String key : cache.keys()) {
                // The new key is the first argument. Example: with u1 and u2 cached and
                // compare(newKey, u2) == 0, u2 is removed and newKey is put, leaving u1 and
                // newKey.
                if (keyComparator.compare(imageUri, key) == 0) {
                    keyToRemove = key;
                    break;
                }
            }
            // When no key matches, nothing is removed and the put goes straight through.
            if (keyToRemove != null) {
                cache.remove(keyToRemove);
            }
        }
        return cache.put(imageUri, bitmap);
    }

    /**
     * The remaining members pass the call straight to the wrapped cache without any key
     * comparison.
     */
    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public Bitmap remove(String key) {
        return cache.remove(key);
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public Collection<String> keys() {
        return cache.keys();
    }
}
