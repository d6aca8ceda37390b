/*
 * Builds a CQL less-than-or-equal condition: getCassandraClause compares the column given to the
 * superclass with LTE against the supplied value through QueryBuilder.lte.
 */
package com.ibm.sterling.afc.cassandra.queries.clauses;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.QueryBuilder;

public class LessThanEqualColumn extends ColumnAndOperator<Object> {

	public LessThanEqualColumn(String cassandraName) {
		super(cassandraName, Operator.LTE);
	}
	
	@Override
	public Clause getCassandraClause(Object value) {
		return QueryBuilder.lte(getColumn(), value);
	}
	
}
