/*
 * Stand-in for the host platform's YDate: a java.util.Date whose text form is
 * yyyy-MM-dd'T'HH:mm:ss.SSS in the JVM's time zone.
 */
package com.pelmevel.yfc.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YDate extends Date {

	private static final long serialVersionUID = 1L;
	static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	protected YDate(long time) {
		super(time);
	}

	public static YDate newDate(long time) {
		return new YDate(time);
	}

	public static YDate newDate(Date date) {
		return new YDate(date.getTime());
	}

	public static YDate newMutableDate(long time) {
		return new YDate(time);
	}

	public static YDate newMutableDate(String text) {
		return new YDate(parse(text, FORMAT));
	}

	static long parse(String text, String format) {
		try {
			return new SimpleDateFormat(format).parse(text.trim()).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a date in the form " + format + ": " + text, e);
		}
	}

	public String getString() {
		return new SimpleDateFormat(FORMAT).format(this);
	}

	/** Earlier than the other; by the day alone when dateOnly is set. */
	public boolean lt(YDate other, boolean dateOnly) {
		return dateOnly ? day(this).compareTo(day(other)) < 0 : getTime() < other.getTime();
	}

	/** Later than the other; by the day alone when dateOnly is set. */
	public boolean gt(YDate other, boolean dateOnly) {
		return dateOnly ? day(this).compareTo(day(other)) > 0 : getTime() > other.getTime();
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyyMMdd").format(d);
	}

	@Override
	public String toString() {
		return getString();
	}
}
