package com.nostra13.universalimageloader.a.b.a;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.a.b.a_2;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/** Memory cache wrapper that removes a cached entry whose key the comparator treats as equal before putting a new one. */
public class a implements a_2 {
    private final a_2 cache;
    private final Comparator<String>  comparator;

    public a(a_2 cache, Comparator<String> cacheKeyComparator) {
        this.cache = cache;
        this.comparator = cacheKeyComparator;
    }

    /**
     * Takes the lock on the wrapped cache so that scanning the keys and removing a match happen as
     * one step for any other code that also locks on it. The put itself runs outside the lock.
     */
    @Override
    public boolean a(String imageUri, Bitmap bitmap) {
        // Check whether this image has old version in cache
        synchronized (cache) {
            String keyToRemove = null;
            // Stops at the first key the comparator calls equal, so at most one existing entry is
            // removed per put.
            for (String key : cache.a()) {
                if (comparator.compare(imageUri, key) == 0) {
                    keyToRemove = key;
                    break;
                }
            }
            // When no key matches, nothing is removed and the put goes straight through.
            if (keyToRemove != null) {
                cache.b(keyToRemove);
            }
        }
        return cache.a(imageUri, bitmap);
    }

    /**
     * The remaining members pass the call straight to the wrapped cache without any key
     * comparison.
     */
    @Override
    public Bitmap a(String key) {
        return cache.a(key);
    }

    @Override
    public Bitmap b(String key) {
        return cache.b(key);
    }

    @Override
    public void b() {
        cache.b();
    }

    @Override
    public Collection<String> a() {
        return cache.a();
    }
}
