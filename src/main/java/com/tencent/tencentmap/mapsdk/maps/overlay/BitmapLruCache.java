/*
 * Keeps bitmaps by string key in a bounded map that evicts the least recently accessed entry once
 * more than cacheSize entries are held. Every get, put and clear is serialized on one lock object,
 * because an access-ordered LinkedHashMap reorders its entries even on get.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache
{
	static class LruMap<K, V>
	{
		private int maxSize;
		private LinkedHashMap<K, V> map;
		byte[] lock = new byte[0];

		public LruMap(int maxSize) {
			this.maxSize = maxSize;
			// Sized so that maxSize entries fit under the 0.75 load factor without a rehash:
			// maxSize 30 gives ceil(40.0) + 1 = 41.
			int capacity = (int)Math.ceil(maxSize / 0.75F) + 1;
			// Access-ordered map that drops the least recently used entry beyond maxSize
			this.map = new LinkedHashMap<K, V>(capacity, 0.75F, true) {
				protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
					return size() > LruMap.this.maxSize;
				}
			};
		}

		public V get(K key) {
			synchronized (this.lock) {
				return this.map.get(key);
			}
		}

		public void put(K key, V value) {
			synchronized (this.lock) {
				this.map.put(key, value);
			}
		}

		public void clear() {
			synchronized (this.lock) {
				this.map.clear();
			}
		}
	}

	private LruMap<String, Bitmap> cache;

	public BitmapLruCache(int cacheSize) {
		this.cache = new LruMap<String, Bitmap>(cacheSize);
	}

	public void clear() {
		this.cache.clear();
	}

	public void put(String key, Bitmap value) {
		this.cache.put(key, value);
	}

	public Bitmap get(String key) {
		return (Bitmap)this.cache.get(key);
	}
}
