/*
 * Stand-in for the host platform's ISCILogger: the logger type that log factories hand out.
 */
package com.obbenor.woodstock.util.frame.log.base;

public interface ISCILogger {

	boolean isDebugEnabled();

	void debug(Object message);

	void info(Object message);
}
