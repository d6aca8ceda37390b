/*
 * Stand-in for the host platform's PLTQueryBuilder: builds a WHERE clause as SQL text with bind
 * parameters, which the DB homes run as a prepared statement.
 */
package com.pelmevel.yfc.dblayer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PLTQueryBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> parameters = new ArrayList<Object>();

	public PLTQueryBuilder() {
	}

	/** A condition on the table of that home; the stand-in keeps the condition's text alone. */
	public PLTQueryBuilder(YFCDBTableHome<?> home) {
	}

	public PLTQueryBuilder append(String text) {
		sql.append(text);
		return this;
	}

	public PLTQueryBuilder appendSpace() {
		sql.append(' ');
		return this;
	}

	public PLTQueryBuilder appendAND() {
		sql.append(" AND ");
		return this;
	}

	/** column op ?, with the value bound as a parameter. */
	public PLTQueryBuilder appendString(String column, String op, String value) {
		sql.append(column).append(' ').append(op).append(" ?");
		parameters.add(value);
		return this;
	}

	/** column op ?, with the timestamp bound as a parameter. */
	public PLTQueryBuilder appendYTimestamp(String column, String op, Date value) {
		sql.append(column).append(' ').append(op).append(" ?");
		parameters.add(new Timestamp(value.getTime()));
		return this;
	}

	public PLTQueryBuilder appendQueryBuilder(PLTQueryBuilder other) {
		sql.append(other.sql);
		parameters.addAll(other.parameters);
		return this;
	}

	public String getSQL() {
		return sql.toString();
	}

	/** Binds the parameters to the statement, from its first parameter on. */
	public void bind(PreparedStatement ps) throws SQLException {
		for (int i = 0; i < parameters.size(); i++) {
			ps.setObject(i + 1, parameters.get(i));
		}
	}

	@Override
	public String toString() {
		return sql + " " + parameters;
	}
}
