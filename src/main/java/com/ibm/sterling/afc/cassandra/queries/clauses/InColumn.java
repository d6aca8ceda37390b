package com.ibm.sterling.afc.cassandra.queries.clauses;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.QueryBuilder;

/**
 * Takes one value, a list (or its bind marker): CQL binds the whole candidate list to a single IN marker.
 */
public class InColumn extends ColumnAndOperator<Object> {

	public InColumn(String cassandraName) {
		super(cassandraName, Operator.IN);
	}
	
	@Override
	public Clause getCassandraClause(Object values) {
		return QueryBuilder.in(getColumn(), values);
	}
	
}
