package com.ibm.sterling.afc.services.provider.ivadapter.process;

import java.util.concurrent.TimeUnit;

/**
 * Runs a task over and over, waiting one period between runs, until the running thread is
 * interrupted. Unless runImmediately is set, it also waits one period before the first run.
 */
public class DelayedPeriodicProcess implements Runnable {

	private final Runnable task;
	private final boolean runImmediately;
	private final long period;
	private final TimeUnit timeUnit;

	public DelayedPeriodicProcess(Runnable task, boolean runImmediately, long period, TimeUnit timeUnit) {
		this.task = task;
		this.runImmediately = runImmediately;
		this.period = period;
		this.timeUnit = timeUnit;
	}

	@Override
	public void run() {
		try {
			if (runImmediately) {
				task.run();
			}
			while (!Thread.currentThread().isInterrupted()) {
				timeUnit.sleep(period);
				task.run();
			}
		} catch (InterruptedException e) {
			// stopped by the owner
		}
	}
}
