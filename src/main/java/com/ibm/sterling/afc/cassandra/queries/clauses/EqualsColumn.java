/*
 * Builds a CQL equality condition: getCassandraClause matches the column given to the superclass
 * with EQ against the supplied value through QueryBuilder.eq.
 */
package com.ibm.sterling.afc.cassandra.queries.clauses;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.QueryBuilder;

public class EqualsColumn extends ColumnAndOperator<Object> {

	public EqualsColumn(String cassandraName) {
		super(cassandraName, Operator.EQ);
	}

	@Override
	public Clause getCassandraClause(Object value) {
		return QueryBuilder.eq(getColumn(), value); 
	}
	
}
