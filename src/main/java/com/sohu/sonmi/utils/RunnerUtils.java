package com.sohu.sonmi.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs background work (MediaStore reads, the polling sync) off the calling thread, one task at a
 * time, so that two syncs never read and insert the same tasks at once.
 */
public class RunnerUtils {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static Future<?> submit(Runnable task) {
		return executor.submit(task);
	}
}
