package com.ibm.sterling.afc.cassandra.queries.clauses;

import com.datastax.driver.core.querybuilder.Clause;

import java.util.Objects;

/**
 * A condition on one Cassandra column: the column and its operator. Two instances are equal when
 * both match, so a where clause keeps one value per column and operator.
 */
public abstract class ColumnAndOperator<T> {

	public enum Operator {
		EQ, IN, LT, LTE, GT, GTE
	}

	private final String column;
	private final Operator operator;

	protected ColumnAndOperator(String column, Operator operator) {
		this.column = column;
		this.operator = operator;
	}

	public String getColumn() {
		return column;
	}

	public Operator getOperator() {
		return operator;
	}

	/** The driver's clause for this condition with the given value or bind marker. */
	public abstract Clause getCassandraClause(T value);

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ColumnAndOperator)) {
			return false;
		}
		ColumnAndOperator<?> other = (ColumnAndOperator<?>) obj;
		return Objects.equals(column, other.column) && operator == other.operator;
	}

	@Override
	public int hashCode() {
		return Objects.hash(column, operator);
	}
}
