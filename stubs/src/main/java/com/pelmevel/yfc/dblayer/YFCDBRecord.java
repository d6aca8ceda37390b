/*
 * Stand-in support for the host platform's generated entity classes (com.pelmevel.shared.dbi): one
 * row of a table as column values, read and written over JDBC by its YFCDBTableHome.
 */
package com.pelmevel.yfc.dblayer;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;

public abstract class YFCDBRecord {

	final Map<String, Object> values = new HashMap<String, Object>();
	final Set<String> changed = new LinkedHashSet<String>();
	YFCDBTableHome<?> home;
	YFSContext ctx;

	protected String getString(String column) {
		return (String) values.get(column);
	}

	protected YTimestamp getYTimestamp(String column) {
		return (YTimestamp) values.get(column);
	}

	protected Number getNumber(String column) {
		return (Number) values.get(column);
	}

	protected void set(String column, Object value) {
		values.put(column, value);
		changed.add(column);
	}

	/** Writes the changed columns to the row it was read from, through the context it was read with. */
	public void update() {
		home.update(this);
	}
}
