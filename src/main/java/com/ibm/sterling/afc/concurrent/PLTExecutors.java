package com.ibm.sterling.afc.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process-wide executors of the platform code.
 */
public class PLTExecutors {

	private static ExecutorService defaultExecutor;

	/** A shared pool of daemon threads, made on first use, that grows as work comes in. */
	public static synchronized ExecutorService getDefaultExecutor() {
		if (defaultExecutor == null) {
			defaultExecutor = Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "PLTExecutors-default");
				thread.setDaemon(true);
				return thread;
			});
		}
		return defaultExecutor;
	}
}
