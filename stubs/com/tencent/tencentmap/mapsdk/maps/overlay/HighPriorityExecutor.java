// Stand-in for the Tencent map engine's task pool for urgent work: a thread per core.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HighPriorityExecutor implements Executor {
    private final ExecutorService pool = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()));

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }
}
