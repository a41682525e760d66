// Stands in for the platform's base library: runs a function at a fixed rate on a named thread pool.
package com.lc.ibps.cloud.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class ScheduledUtil {
	public static void createAndRunningScheduledThreadPoolExecutor(int corePoolSize, String threadName,
			long initialDelay, long period, TimeUnit unit, Function<Void, Void> function) {
		final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(corePoolSize, r -> new Thread(r, threadName));
		executor.scheduleAtFixedRate(() -> function.apply(null), initialDelay, period, unit);
	}
}
