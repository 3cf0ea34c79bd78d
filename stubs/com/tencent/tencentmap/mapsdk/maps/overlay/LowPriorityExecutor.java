// Stand-in for the Tencent map engine's task pool for background work: one low-priority thread.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LowPriorityExecutor implements Executor {
    private final ExecutorService pool = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "map-background");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }
}
