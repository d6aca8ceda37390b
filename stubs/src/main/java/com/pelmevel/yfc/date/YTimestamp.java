/*
 * Stand-in for the host platform's YTimestamp: a YDate for a point in time.
 */
package com.pelmevel.yfc.date;

public class YTimestamp extends YDate {

	private static final long serialVersionUID = 1L;

	protected YTimestamp(long time) {
		super(time);
	}

	public static YTimestamp newTimestamp() {
		return new YTimestamp(System.currentTimeMillis());
	}

	public static YTimestamp newTimestamp(long time) {
		return new YTimestamp(time);
	}

	public static YTimestamp newMutableTimestamp(long time) {
		return new YTimestamp(time);
	}

	public static YTimestamp newMutableTimestamp(String text) {
		return new YTimestamp(parse(text, FORMAT));
	}

	/** The lowest timestamp the platform uses: 1900-01-01T00:00:00. */
	public static YTimestamp getLowTimestamp() {
		return newMutableTimestamp("1900-01-01T00:00:00.000");
	}
}
