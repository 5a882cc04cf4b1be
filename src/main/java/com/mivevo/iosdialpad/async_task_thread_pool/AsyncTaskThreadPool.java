/*
 * Builds one executor that every executeAsyncTask call submits to, and hands each task's
 * FutureTask to it.
 */
package com.mivevo.iosdialpad.async_task_thread_pool;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool for AsyncTaskEx that grows to its maximum size before it queues work.
 */
public class AsyncTaskThreadPool {

    private final ScalingThreadPoolExecutor executor;

    public AsyncTaskThreadPool(int coreThreads, int maxThreads, int keepAliveSeconds) {
        ScalingQueue<Runnable> queue = new ScalingQueue<>();
        executor = new ScalingThreadPoolExecutor(coreThreads, maxThreads, keepAliveSeconds, TimeUnit.SECONDS, queue, Executors.defaultThreadFactory());
        // The queue and the executor refer to each other, so the queue is linked after the
        // executor exists and before any task is submitted.
        queue.setThreadPoolExecutor(executor);
        executor.setRejectedExecutionHandler(new ForceQueuePolicy());
    }

    @SafeVarargs
    public final <P, G, R> void executeAsyncTask(AsyncTaskEx<P, G, R> task, P... params) {
        task.executeOnExecutor(executor, params);
    }
}
