/*
 * A process-wide singleton around a fixed-size executor; the holder class is loaded, and the pool
 * built, only on the first getInstance call.
 */
package com.core.module.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadPool {
	/**
	 * For example, 4 cores give 6 threads.
	 */
	private int threadNumber = Runtime.getRuntime().availableProcessors() + 2;
	private ExecutorService executorService;

	public static final ThreadPool getInstance() {
		return ThreadPoolHolder.INSTANCE;
	}

	private ThreadPool() {
		executorService = Executors.newFixedThreadPool(threadNumber);
	}

	public void execute(Runnable runnable) {
		executorService.execute(runnable);
	}

	public int getThreadNumber() {
		return threadNumber;
	}

	private static class ThreadPoolHolder {
		private final static ThreadPool INSTANCE = new ThreadPool();
	}
}
