/* Stand-in for the com.jh helper library's RunnableExecutor: runs tasks on a pool of a fixed number of threads. */
package com.jh.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RunnableExecutor {
    private final ExecutorService pool;

    private RunnableExecutor(int threads) {
        pool = Executors.newFixedThreadPool(threads);
    }

    public static RunnableExecutor newInstance(int threads) {
        return new RunnableExecutor(threads);
    }

    public void executeTask(Runnable task) {
        pool.execute(task);
    }
}
