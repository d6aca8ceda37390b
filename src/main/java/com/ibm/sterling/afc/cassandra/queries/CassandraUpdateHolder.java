/*
 * Wraps a driver Update statement; each where call adds a clause to the statement that
 * getBuiltStatement returns.
 */
package com.ibm.sterling.afc.cassandra.queries;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.Update;

public class CassandraUpdateHolder extends CassandraStatementHolder<Update> {
	public CassandraUpdateHolder(Update statement) {
		super(statement);
	}
	
	public void where(Clause cl){
		statement.where(cl);
	}


}
