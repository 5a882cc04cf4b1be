/*
 * Queue that refuses tasks while the pool could still grow, so the executor adds threads up to its
 * maximum before queueing. The executor must be set before the first offer.
 */
package com.mivevo.iosdialpad.async_task_thread_pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class ScalingQueue<T> extends LinkedBlockingQueue<T> {

  private static final long serialVersionUID = 2868771663367097439L;
  private ThreadPoolExecutor executor;

  public ScalingQueue() {

  }

  public ScalingQueue(int size) {
    super(size);
  }

  @Override
  public boolean offer(T e) {
    int queued = super.size();

    // Accepts only while running plus queued tasks are fewer than pool threads; with 2 threads, 1
    // running and none queued it accepts, but with 2 running it refuses.
    if (executor.getActiveCount() + queued < executor.getPoolSize())
      return super.offer(e);
    else
      return false;
  }

  public void setThreadPoolExecutor(ThreadPoolExecutor executor) {
    this.executor = executor;
  }

}
