package com.ibm.sterling.afc.cassandra;

import com.ibm.sterling.afc.cassandra.meta.TableDef;
import com.ibm.sterling.afc.cassandra.queries.clauses.ColumnAndOperator;
import com.ibm.sterling.afc.cassandra.queries.clauses.GreaterThanColumn;
import com.ibm.sterling.afc.cassandra.queries.clauses.GreaterThanEqualColumn;
import com.ibm.sterling.afc.cassandra.queries.clauses.LessThanColumn;
import com.ibm.sterling.afc.cassandra.queries.clauses.LessThanEqualColumn;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class responsible for holding a set of clauses, performing range clause
 * handling (i.e. for range queries, only the most restrictive bound is kept).
 * 
 */
public class ClauseHolder
{
	/**
	 * Flattened views of columnValueMap, built on first read. They are not rebuilt by later
	 * addClause calls, so add every clause before reading values or columns.
	 */
	List<ColumnAndOperator> colsAndOps = null;
	List<Object> values = null;

	/**
	 * Insertion order keeps each value aligned with its clause. A replaced bound is removed and
	 * re-added, so it moves to the end.
	 */
	Map<ColumnAndOperator, Object> columnValueMap = new LinkedHashMap<ColumnAndOperator, Object>();
	private TableDef tableDef;

	/**
	 * Constructor.
	 * @param tableDef The table meta data.
	 */
	public ClauseHolder(TableDef tableDef)
	{
		this.tableDef = tableDef;
	}

	/**
	 * Get the values that go with the column
	 * @return The values
	 */
	public List<Object> getValues()
	{
		if (colsAndOps == null || values == null)
		{
			populateLists();
		}
		return values;
	}

	/**
	 * Get the column clause that the values correspond to
	 * @return The column clause
	 */
	public List<ColumnAndOperator> getColsAndOps()
	{
		if (colsAndOps == null || values == null)
		{
			populateLists();
		}
		return colsAndOps;
	}

	/**
	 * Add an operator.
	 * @param colOp The {@link ColumnAndOperator} representing the operator.
	 * @param val The value associated with it.
	 */
	public void addClause(ColumnAndOperator colOp, Object val)
	{
		Class<?> type = tableDef.getAttrs().getTypeForColumn(colOp.getColumn());
		// A null becomes the column's sentinel when the column is searchable and stays null
		// otherwise. No extra bound is added for it.
		if (val == null)
		{
			val = NullHandler.process(tableDef, colOp.getColumn(), val);
		}

		else if (colOp.getOperator() != ColumnAndOperator.Operator.EQ && colOp.getOperator() != ColumnAndOperator.Operator.IN)
		{
			// Nulls are stored as a sentinel on the LOWER side, for example Long.MIN_VALUE for
			// longs. Without an extra bound, "x < 5" would also match rows whose x is null. Adding
			// "x > sentinel" excludes them.
			NullHandler.PseudoNull s = NullHandler.PseudoNull.lookup(type);

			// A GT clause already bounds the sentinel side, so no extra clause is added.
			if (colOp.getOperator() != s.getBound().getCorrection())
			{
				// we have a range query and need to make an extra range query to safeguard null sentinals
				ColumnAndOperator additionalColOp = null;
				switch (s.getBound())
				{
					case LOWER:
						additionalColOp = new GreaterThanColumn(colOp.getColumn());
						break;
					case UPPER:
						additionalColOp = new LessThanColumn(colOp.getColumn());
						break;
					default:
						throw new UnsupportedOperationException("Unhandled bound. This is a bug!");

				}

				addOrReplaceClause(additionalColOp, s.getSentinel(), type);
			}

		}
		addOrReplaceClause(colOp, val, type);

	}

	private void populateLists()
	{
		colsAndOps = new ArrayList<ColumnAndOperator>(columnValueMap.size());
		values = new ArrayList<Object>(columnValueMap.size());
		for (Map.Entry<ColumnAndOperator, Object> entry : columnValueMap.entrySet())
		{
			colsAndOps.add(entry.getKey());
			values.add(entry.getValue());
		}

	}

	/**
	 * Add a clause, determining if we need to add or replace the clause, based on if its a range operator && which range operator is the 'current' one.
	 * 
	 * @param colOp The {@link ColumnAndOperator} representing the operator.
	 * @param val The value associated with it.
	 * @param type The column type associated
	 */
	private void addOrReplaceClause(ColumnAndOperator colOp, Object val, Class<?> type)
	{
		// An EQ or IN for a key already present replaces its earlier value.
		if (colOp.getOperator() == ColumnAndOperator.Operator.EQ || colOp.getOperator() == ColumnAndOperator.Operator.IN)
		{
			columnValueMap.put(colOp, val);
		}
		else
		{
			boolean isGtOrGte = true;
			boolean isExclusive = true;
			ColumnAndOperator other = null;
			// other is the same side with the opposite inclusivity. Checking both keeps a single
			// lower and a single upper bound per column.
			switch (colOp.getOperator())
			{
				case LT:
					other = new LessThanEqualColumn(colOp.getColumn());
					isGtOrGte = false;
					isExclusive = true;
					break;
				case LTE:
					other = new LessThanColumn(colOp.getColumn());
					isGtOrGte = false;
					isExclusive = false;
					break;
				case GT:
					other = new GreaterThanEqualColumn(colOp.getColumn());
					isGtOrGte = true;
					isExclusive = true;
					break;
				case GTE:
					other = new GreaterThanColumn(colOp.getColumn());
					isGtOrGte = true;
					isExclusive = false;
					break;
				default:
					break;

			}

			ColumnAndOperator keyToUse = null;
			if (this.columnValueMap.containsKey(colOp))
			{
				keyToUse = colOp;
			}
			else if (this.columnValueMap.containsKey(other))
			{
				keyToUse = other;
			}

			// When the existing bound is more restrictive, the new clause is discarded.
			if (keyToUse != null)
			{
				Object currentValue = this.columnValueMap.get(keyToUse);

				if (shouldReplaceCurrent(currentValue, val, type, isGtOrGte, isExclusive))
				{
					columnValueMap.remove(keyToUse);
					columnValueMap.put(colOp, val);

				}
			}
			else
			{
				columnValueMap.put(colOp, val);
			}

		}

	}

	/**
	 * Decide if we need to replace the existing 'current' query with the new added one for range operators.
	 * <br>
	 * Say we had a query like 'lastupdated >= 1 and lastupdated > 3 and lastupdated > 2 and lastupdated >= 2' only 'lastupdated > 3' affects things 
	 * as it is the most restrictive.
	 * @param currentValue The current value
	 * @param val The operator value
	 * @param type The type of the column
	 * @param isGtOrGte true if the operator is a > or a >= and false otherwise (i.e. a '< or <=')
	 * @param newOpIsExclusive true if the current operator is '>' or '<', false for inclusive operators
	 * @return true if we should replace current
	 */
	private boolean shouldReplaceCurrent(Object currentValue, Object val, Class<?> type, boolean isGtOrGte, boolean newOpIsExclusive)
	{
		// Examples: current "x >= 3", new "x > 3": equal and exclusive, so replaced. Current "x >
		// 3", new "x >= 3": kept. Current "x < 5", new "x <= 4": replaced. Types not handled below
		// return false, so the first bound stays.
		boolean replaceCurrent = false;

		// Strings are not ordered here, so the latest string bound always wins.
		if (currentValue instanceof String)
		{
			replaceCurrent = true;
		}
		else if (type == Long.class || type == long.class)
		{
			int rc = Long.compare((Long) currentValue, (Long) val);
			if (rc == 0 && newOpIsExclusive)
			{
				replaceCurrent = true;
			}
			else if (rc < 0 && isGtOrGte)
			{
				replaceCurrent = true;
			}
			else if (rc > 0 && !isGtOrGte)
			{
				replaceCurrent = true;
			}
			else
			{
				replaceCurrent = false;
			}
		}
		else if (type == Double.class || type == double.class)
		{

			int rc = Double.compare((Double) currentValue, (Double) val);
			if (rc == 0 && newOpIsExclusive)
			{
				replaceCurrent = true;
			}
			else if (rc < 0 && isGtOrGte)
			{
				replaceCurrent = true;
			}
			else if (rc > 0 && !isGtOrGte)
			{
				replaceCurrent = true;
			}
			else
			{
				replaceCurrent = false;
			}
		}
		else if (type == YTimestamp.class)
		{
			YDate currentYTimestamp = (YDate) currentValue;
			YDate newYTimestamp = (YDate) val;
			if (currentYTimestamp.equals(newYTimestamp) && newOpIsExclusive)
			{
				replaceCurrent = true;
			}
			else if (isGtOrGte && currentYTimestamp.lt(newYTimestamp, false))
			{
				replaceCurrent = true;
			}
			else if (!isGtOrGte && currentYTimestamp.gt(newYTimestamp, false))
			{
				replaceCurrent = true;
			}
			else
			{
				replaceCurrent = false;
			}
		}
		else if (type == YDate.class)
		{
			YDate currentYDate = (YDate) currentValue;
			YDate newYDate = (YDate) val;
			if (currentYDate.equals(newYDate) && newOpIsExclusive)
			{
				replaceCurrent = true;
			}
			else if (isGtOrGte && currentYDate.lt(newYDate, true))
			{
				replaceCurrent = true;
			}
			else if (!isGtOrGte && currentYDate.gt(newYDate, true))
			{
				replaceCurrent = true;
			}
			else
			{
				replaceCurrent = false;
			}

		}
		else if (type == YTime.class)
		{
			YTime currentYTime = (YTime) currentValue;
			YTime newYTime = (YTime) val;
			if (currentYTime.equals(newYTime) && newOpIsExclusive)
			{
				replaceCurrent = true;
			}
			else if (isGtOrGte && currentYTime.lt(newYTime))
			{
				replaceCurrent = true;
			}
			else if (!isGtOrGte && currentYTime.gt(newYTime))
			{
				replaceCurrent = true;
			}
			else
			{
				replaceCurrent = false;
			}

		}

		return replaceCurrent;
	}

}
