package com.ibm.sterling.afc.cassandra.utils;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.PreparedStatement;

import java.util.Calendar;
import java.util.List;

public class Utils {

	public static BoundStatement bind(PreparedStatement ps, List<Object> values) {
		return ps.bind(values.toArray());
	}
	
	/**
     * Gets the unix time at 12am on Jan 1st of year 10.
     * @return unix time for year 10.
     */
    public static long getMillisForNewYear10() {
        Calendar c = Calendar.getInstance();
        // The default time zone applies, so the result varies by zone.
        c.set(10, Calendar.JANUARY, 1, 0, 0, 0);
        // set() keeps the current milliseconds, so they are cleared here.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
	
}
