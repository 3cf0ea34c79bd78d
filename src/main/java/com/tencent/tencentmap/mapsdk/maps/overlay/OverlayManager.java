/*
 * Fetches data by key on a background pool through an Overlay loader and hands the results to a
 * MapDataListener store on a single writer thread. load skips keys already in pending, submits a
 * fetch and marks the key, and fetchAndSave unmarks it when done. Loads and saves hold the read
 * lock while touching the executors. shutdown takes the write lock, so it cannot tear the
 * executors down in the middle of a submission. Both executors are created on first use.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OverlayManager {

    private Overlay loader;
    private MapDataListener store;

    ReadWriteLock lock = new ReentrantReadWriteLock();
    private ExecutorService loadExecutor;
    private ExecutorService saveExecutor;

    // 正在加载的key
    private Hashtable<String, Boolean> pending = new Hashtable<String, Boolean>();

    public void setLoader(Overlay loader) {
        this.loader = loader;
    }

    public void setStore(MapDataListener store) {
        this.store = store;
    }

    public void shutdown() {
        shutdown(null);
    }

    public void shutdown(Runnable onComplete) {
        clearPending();
        try {
            // Waits at most 500 ms for in-flight submissions; if the lock is not obtained, the
            // executors are left running and onComplete still runs.
            if (lock.writeLock().tryLock(500, TimeUnit.MILLISECONDS)) {
                try {
                    loader = null;
                    if (loadExecutor != null) {
                        loadExecutor.shutdown();
                        loadExecutor = null;
                    }
                    if (saveExecutor != null) {
                        saveExecutor.shutdown();
                        saveExecutor = null;
                    }
                } finally {
                    lock.writeLock().unlock();
                }
            }
        } catch (InterruptedException e) {
        }

        if (onComplete != null) {
            onComplete.run();
        }
    }

    public void clearPending() {
        pending.clear();
    }

    public void load(final String name) {
        // A key stays in pending from submission until fetchAndSave finishes, so repeated requests
        // for it are dropped in the meantime.
        if (loader != null && !pending.containsKey(name)) {
            lock.readLock().lock();
            try {
                if (loadExecutor == null) {
                    loadExecutor = Executors.newFixedThreadPool(5);
                }
                if (!loadExecutor.isShutdown()) {
                    loadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            fetchAndSave(name);
                        }
                    });
                    pending.put(name, true);
                }
            } finally {
                lock.readLock().unlock();
            }
        }
    }

    private void fetchAndSave(String key) {
        // Reads the loader once, so a concurrent shutdown that clears the field cannot affect this
        // fetch midway.
        Overlay current = loader;
        if (current == null) {
            pending.remove(key);
            return;
        }
        try {
            byte[] data = current.load(key);
            save(key, data);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed fetch stores null, which save turns into a removal of the key.
            save(key, null);
        }
        pending.remove(key);
    }

    // 数据为null时移除，否则保存
    private void save(final String key, final byte[] data) {
        if (store != null) {
            lock.readLock().lock();
            try {
                if (saveExecutor == null) {
                    // A single thread applies saves and removals in the order they were submitted.
                    saveExecutor = Executors.newSingleThreadExecutor();
                }
                if (!saveExecutor.isShutdown()) {
                    saveExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (data == null) {
                                    store.remove(key);
                                } else {
                                    store.save(key, data);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } finally {
                lock.readLock().unlock();
            }
        }
    }
}
