/*
 * When the executor rejects a task, blocks until the executor's own queue accepts it instead of
 * dropping it; an interrupt while waiting becomes a RejectedExecutionException carrying the
 * interrupt.
 */
package com.mivevo.iosdialpad.async_task_thread_pool;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class ForceQueuePolicy implements RejectedExecutionHandler {

    public ForceQueuePolicy() {
    }

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        try {
            executor.getQueue().put(task);
        } catch (InterruptedException e) {
            throw new RejectedExecutionException(e);
        }
    }
}
