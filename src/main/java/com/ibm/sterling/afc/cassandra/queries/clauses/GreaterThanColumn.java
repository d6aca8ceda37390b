/*
 * Builds a CQL greater-than condition: getCassandraClause compares the column given to the
 * superclass with GT against the supplied value through QueryBuilder.gt.
 */
package com.ibm.sterling.afc.cassandra.queries.clauses;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.QueryBuilder;

public class GreaterThanColumn extends ColumnAndOperator<Object> {

	public GreaterThanColumn(String cassandraName) {
		super(cassandraName, Operator.GT);
	}
	
	@Override
	public Clause getCassandraClause(Object value) {
		return QueryBuilder.gt(getColumn(), value);
	}
	
}
