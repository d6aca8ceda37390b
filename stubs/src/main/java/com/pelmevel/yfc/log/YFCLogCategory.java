/*
 * Stand-in for the host platform's YFCLogCategory: logs through java.util.logging. Debug, verbose
 * and SQL debug are the FINE, FINER and FINEST levels.
 */
package com.pelmevel.yfc.log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.obbenor.woodstock.util.frame.log.base.ISCILogger;

public class YFCLogCategory implements ISCILogger {

	private final Logger logger;
	private final ThreadLocal<Map<String, Long>> timers = ThreadLocal.withInitial(HashMap::new);

	private YFCLogCategory(String name) {
		logger = Logger.getLogger(name);
	}

	public static YFCLogCategory instance(String name) {
		return new YFCLogCategory(name);
	}

	public static YFCLogCategory instance(Class<?> cls) {
		return new YFCLogCategory(cls.getName());
	}

	private void log(Level level, Object message, Throwable t) {
		if (message instanceof Throwable && t == null) {
			t = (Throwable) message;
		}
		logger.logp(level, logger.getName(), null, String.valueOf(message), t);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public boolean isVerboseEnabled() {
		return logger.isLoggable(Level.FINER);
	}

	public boolean isSqldebugEnabled() {
		return logger.isLoggable(Level.FINEST);
	}

	public void debug(Object message) {
		log(Level.FINE, message, null);
	}

	public void verbose(Object message) {
		log(Level.FINER, message, null);
	}

	public void sqldebug(String message) {
		log(Level.FINEST, message, null);
	}

	public void info(Object message) {
		log(Level.INFO, message, null);
	}

	public void warn(Object message) {
		log(Level.WARNING, message, null);
	}

	public void error(Object message) {
		log(Level.SEVERE, message, null);
	}

	public void error(Object message, Throwable t) {
		log(Level.SEVERE, message, t);
	}

	/** Logs an error when the condition does not hold. */
	public void assertLog(boolean condition, String message) {
		if (!condition) {
			error("Assertion failed: " + message);
		}
	}

	public void beginTimer(String name) {
		timers.get().put(name, System.nanoTime());
	}

	/** Logs, at debug level, the time since beginTimer of the same name on this thread. */
	public void endTimer(String name) {
		Long start = timers.get().remove(name);
		if (start != null && isDebugEnabled()) {
			debug(name + " took " + (System.nanoTime() - start) / 1000000 + " ms");
		}
	}
}
