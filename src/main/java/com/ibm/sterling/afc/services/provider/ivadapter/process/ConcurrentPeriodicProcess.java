package com.ibm.sterling.afc.services.provider.ivadapter.process;

/**
 * Runs a process on a thread of its own, started by start and interrupted by stop.
 */
public class ConcurrentPeriodicProcess {

	private final Thread thread;

	public ConcurrentPeriodicProcess(Runnable process, String threadName, boolean daemon) {
		this.thread = new Thread(process, threadName);
		this.thread.setDaemon(daemon);
	}

	public void start() {
		thread.start();
	}

	public void stop() {
		thread.interrupt();
	}
}
