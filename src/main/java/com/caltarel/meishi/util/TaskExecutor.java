/*
 * A lazily created singleton wrapping one fixed pool, so all callers share the same three threads.
 */
package com.caltarel.meishi.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool of background threads for small jobs (ad preloading, image prefetch).
 */
public class TaskExecutor {

	private static TaskExecutor instance;
	/**
	 * At most three tasks run at once; further tasks wait in the pool's queue in submission order.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	private TaskExecutor() {
	}

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
