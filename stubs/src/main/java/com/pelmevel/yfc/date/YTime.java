/*
 * Stand-in for the host platform's YTime: a time of day as a java.util.Date, text form HH:mm:ss.
 */
package com.pelmevel.yfc.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YTime extends Date {

	private static final long serialVersionUID = 1L;
	private static final String FORMAT = "HH:mm:ss";

	private YTime(long time) {
		super(time);
	}

	public static YTime newTime(long time) {
		return new YTime(time);
	}

	public static YTime newMutableTime(long time) {
		return new YTime(time);
	}

	public static YTime getYTime(String text) {
		return new YTime(YDate.parse(text, FORMAT));
	}

	public String getString() {
		return new SimpleDateFormat(FORMAT).format(this);
	}

	public boolean lt(YTime other) {
		return getTime() < other.getTime();
	}

	public boolean gt(YTime other) {
		return getTime() > other.getTime();
	}

	@Override
	public String toString() {
		return getString();
	}
}
