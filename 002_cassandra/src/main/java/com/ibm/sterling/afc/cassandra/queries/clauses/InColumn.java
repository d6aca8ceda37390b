package com.ibm.sterling.afc.cassandra.queries.clauses;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.QueryBuilder;

/**
 * Takes an array, not a single value. Each element becomes one candidate in the IN list.
 */
public class InColumn extends ColumnAndOperator<Object[]> {

	public InColumn(String cassandraName) {
		super(cassandraName, Operator.IN);
	}
	
	@Override
	public Clause getCassandraClause(Object[] values) {
		return QueryBuilder.in(getColumn(), values);
	}
	
}
