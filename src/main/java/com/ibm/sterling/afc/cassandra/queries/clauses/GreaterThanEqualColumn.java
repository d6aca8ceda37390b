/*
 * Builds a CQL greater-than-or-equal condition: getCassandraClause compares the column given to
 * the superclass with GTE against the supplied value through QueryBuilder.gte.
 */
package com.ibm.sterling.afc.cassandra.queries.clauses;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.QueryBuilder;

public class GreaterThanEqualColumn extends ColumnAndOperator<Object> {

	public GreaterThanEqualColumn(String cassandraName) {
		super(cassandraName, Operator.GTE);
	}
	
	@Override
	public Clause getCassandraClause(Object value) {
		return QueryBuilder.gte(getColumn(), value); 
	}
	
}
