/*
 * Wraps a driver Select statement; each where call adds a clause to that same statement.
 */
package com.ibm.sterling.afc.cassandra.queries;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.Select;

public class CassandraSelectHolder extends CassandraStatementHolder<Select> {

	public CassandraSelectHolder(Select st) {
		super(st);
	}
	public void where(Clause cl){
		statement.where(cl);
	}
}
