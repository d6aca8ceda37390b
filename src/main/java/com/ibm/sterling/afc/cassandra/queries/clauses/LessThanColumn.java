/*
 * Builds a CQL less-than condition: getCassandraClause compares the column given to the superclass
 * with LT against the supplied value through QueryBuilder.lt.
 */
package com.ibm.sterling.afc.cassandra.queries.clauses;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.QueryBuilder;

public class LessThanColumn extends ColumnAndOperator<Object> {

	public LessThanColumn(String cassandraName) {
		super(cassandraName, Operator.LT);
	}
	
	@Override
	public Clause getCassandraClause(Object value) {
		return QueryBuilder.lt(getColumn(), value); 
	}
	
}
