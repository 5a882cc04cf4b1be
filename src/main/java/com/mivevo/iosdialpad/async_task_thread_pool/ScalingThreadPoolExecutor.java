/*
 * Thread pool that counts running tasks itself: beforeExecute increments and afterExecute
 * decrements an atomic counter, and getActiveCount returns that counter instead of the base
 * class's figure. ScalingQueue.offer reads this count to decide whether to queue a task or refuse
 * it.
 */
package com.mivevo.iosdialpad.async_task_thread_pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ScalingThreadPoolExecutor extends ThreadPoolExecutor
{
	private final AtomicInteger activeCount = new AtomicInteger();

	public ScalingThreadPoolExecutor(int coreSize, int maxSize, long timeout,
			TimeUnit unit, BlockingQueue queue, ThreadFactory factory) {
		super(coreSize, maxSize,timeout,unit,queue,factory);
	}

	@Override
	public void afterExecute(Runnable r, Throwable t) {
		activeCount.decrementAndGet();
	}
	@Override
	public void beforeExecute(Thread t, Runnable r) {
		activeCount.incrementAndGet();
	}

	@Override
	public int getActiveCount(){ return activeCount.get(); }
}
