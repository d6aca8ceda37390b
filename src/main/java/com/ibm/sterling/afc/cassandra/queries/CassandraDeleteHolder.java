/*
 * Wraps a driver Delete statement; each where call adds a clause to that same statement.
 */
package com.ibm.sterling.afc.cassandra.queries;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.Delete;

public class CassandraDeleteHolder extends CassandraStatementHolder<Delete> {

	public CassandraDeleteHolder(Delete st) {
		super(st);
	}

	public void where(Clause cl){
		statement.where(cl);
	}

}
