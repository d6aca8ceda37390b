/*
 * Base holder for a query-builder statement: subclasses send where clauses to their concrete type,
 * and getBuiltStatement returns that same changed instance.
 */
package com.ibm.sterling.afc.cassandra.queries;

import com.datastax.driver.core.querybuilder.BuiltStatement;
import com.datastax.driver.core.querybuilder.Clause;

public abstract class CassandraStatementHolder<T extends BuiltStatement> {

	T statement = null;

	public CassandraStatementHolder(T st) {
		statement = st;
	}

	public abstract void where(Clause cl);

	public T getBuiltStatement() {
		return statement;
	}
}
