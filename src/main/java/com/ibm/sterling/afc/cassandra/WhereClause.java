/*
 * Accumulates the column conditions of a query against one table in a ClauseHolder built from the
 * accessor's table definition. Every public and-method is a typed overload that passes its column
 * name and value to one private helper per operator. The helper wraps the name in the matching
 * column clause object, adds it with the value to the holder and returns the same WhereClause so
 * calls chain. Conditions are only collected here; the holder, reached through getClauseHolder, is
 * what carries them on.
 */
package com.ibm.sterling.afc.cassandra;

import com.ibm.sterling.afc.cassandra.queries.clauses.EqualsColumn;
import com.ibm.sterling.afc.cassandra.queries.clauses.GreaterThanColumn;
import com.ibm.sterling.afc.cassandra.queries.clauses.GreaterThanEqualColumn;
import com.ibm.sterling.afc.cassandra.queries.clauses.InColumn;
import com.ibm.sterling.afc.cassandra.queries.clauses.LessThanColumn;
import com.ibm.sterling.afc.cassandra.queries.clauses.LessThanEqualColumn;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.Arrays;

/**
 * Collects the column conditions of a where clause for a table.
 */
public class WhereClause<DBI extends YFCEntity<? super DBI>> {
    /**
     * The holder is the only state; each and-call adds to it, and getClauseHolder returns this
     * same instance rather than a copy.
     */
    private ClauseHolder clauseHolder;
    
    public ClauseHolder getClauseHolder() {
        return clauseHolder;
    }

    /**
     * Only the table definition is taken from the accessor; the accessor itself is not kept.
     */
    public WhereClause(TableAccessor<DBI> accessor) {
        this.clauseHolder = new ClauseHolder(accessor.getTableDef());
    }

    /**
     * The typed overloads limit which value types reach the holder; a primitive such as int 5 is
     * boxed to Integer 5 when it is passed on as Object.
     */
    public WhereClause<DBI> andEquals(String colName, String value) {
        return andEq(colName, value);
    }

    public WhereClause<DBI> andEquals(String colName, int value) {
        return andEq(colName, value);
    }

    public WhereClause<DBI> andEquals(String colName, double value) {
        return andEq(colName, value);
    }
    
    public WhereClause<DBI> andEquals(String colName, long value) {
        return andEq(colName, value);
    }
    
    public WhereClause<DBI> andEquals(String colName, YTimestamp value) {
        return andEq(colName, value);
    }
    
    public WhereClause<DBI> andEquals(String colName, YDate value) {
        return andEq(colName, value);
    }
    
    /**
     * Strict greater-than; these overloads mirror andEquals and differ only in the clause object
     * added.
     */
    public WhereClause<DBI> andGreaterThan(String colName, String value) {
        return andGt(colName, value);
    }
    
    public WhereClause<DBI> andGreaterThan(String colName, int value) {
        return andGt(colName, value);
    }

    public WhereClause<DBI> andGreaterThan(String colName, double value) {
        return andGt(colName, value);
    }
    
    public WhereClause<DBI> andGreaterThan(String colName, long value) {
        return andGt(colName, value);
    }
    
    public WhereClause<DBI> andGreaterThan(String colName, YTimestamp value) {
        return andGt(colName, value);
    }
    
    public WhereClause<DBI> andGreaterThan(String colName, YDate value) {
        return andGt(colName, value);
    }
    
    public WhereClause<DBI> andGreaterThanEqual(String colName, String value) {
        return andGte(colName, value);
    }
    
    public WhereClause<DBI> andGreaterThanEqual(String colName, int value) {
        return andGte(colName, value);
    }

    public WhereClause<DBI> andGreaterThanEqual(String colName, double value) {
        return andGte(colName, value);
    }
    
    public WhereClause<DBI> andGreaterThanEqual(String colName, long value) {
        return andGte(colName, value);
    }
    
    public WhereClause<DBI> andGreaterThanEqual(String colName, YTimestamp value) {
        return andGte(colName, value);
    }
    
    public WhereClause<DBI> andGreaterThanEqual(String colName, YDate value) {
        return andGte(colName, value);
    }
    
    public WhereClause<DBI> andLessThan(String colName, String value) {
        return andLt(colName, value);
    }
    
    public WhereClause<DBI> andLessThan(String colName, int value) {
        return andLt(colName, value);
    }

    public WhereClause<DBI> andLessThan(String colName, double value) {
        return andLt(colName, value);
    }
    
    public WhereClause<DBI> andLessThan(String colName, long value) {
        return andLt(colName, value);
    }
    
    public WhereClause<DBI> andLessThan(String colName, YTimestamp value) {
        return andLt(colName, value);
    }
    
    public WhereClause<DBI> andLessThan(String colName, YDate value) {
        return andLt(colName, value);
    }
    
    /**
     * An inclusive upper bound; pairing it with andGreaterThanEqual on the same column adds two
     * separate clauses, one per call.
     */
    public WhereClause<DBI> andLessThanEqual(String colName, String value) {
        return andLte(colName, value);
    }
    
    public WhereClause<DBI> andLessThanEqual(String colName, int value) {
        return andLte(colName, value);
    }

    public WhereClause<DBI> andLessThanEqual(String colName, double value) {
        return andLte(colName, value);
    }
    
    public WhereClause<DBI> andLessThanEqual(String colName, long value) {
        return andLte(colName, value);
    }
    
    public WhereClause<DBI> andLessThanEqual(String colName, YTimestamp value) {
        return andLte(colName, value);
    }
    
    public WhereClause<DBI> andLessThanEqual(String colName, YDate value) {
        return andLte(colName, value);
    }
    
    /**
     * The varargs go to the holder as one list value, not one clause per element; a call with
     * no values still adds an IN clause with an empty list.
     */
    public WhereClause<DBI> andIn(String colName, String... values) {
        // For example andIn("B", "x", "y") adds one InColumn for B with the list [x, y].
        return andInHelper(colName, values);
    }
    
    public WhereClause<DBI> andIn(String colName, Integer ... values) {
        return andInHelper(colName, values);
    }

    public WhereClause<DBI> andIn(String colName, Double ... values) {
        return andInHelper(colName, values);
    }
    
    public WhereClause<DBI> andIn(String colName, Long ... values) {
        return andInHelper(colName, values);
    }
    
    public WhereClause<DBI> andIn(String colName, YTimestamp ... values) {
        return andInHelper(colName, values);
    }
    
    public WhereClause<DBI> andIn(String colName, YDate ... values) {
        return andInHelper(colName, values);
    }
    
    /**
     * Add the (ColName, Clause, Value) tuple to the where clause.
     * @param colName
     * @param value
     * @return the original where clause with the new col/value added to it
     */
    private WhereClause<DBI> andEq(String colName, Object value) {
        // Each call adds a new clause and nothing here checks whether the column already has one,
        // so andEquals("A", 1).andEquals("A", 2) passes two EqualsColumn clauses for A to the
        // holder.
        clauseHolder.addClause(new EqualsColumn(colName), value);
        return this;
    }
    
    private WhereClause<DBI> andGt(String colName, Object value) {
        clauseHolder.addClause(new GreaterThanColumn(colName), value);
        return this;
    }
    
    private WhereClause<DBI> andGte(String colName, Object value) {
        clauseHolder.addClause(new GreaterThanEqualColumn(colName), value);
        return this;
    }
    
    private WhereClause<DBI> andLt(String colName, Object value) {
        clauseHolder.addClause(new LessThanColumn(colName), value);
        return this;
    }
    
    private WhereClause<DBI> andLte(String colName, Object value) {
        clauseHolder.addClause(new LessThanEqualColumn(colName), value);
        return this;
    }
    
    /**
     * Arrays.asList wraps the array without copying it, so later writes into an array the caller
     * passed directly show up in the list; a null array makes Arrays.asList throw
     * NullPointerException.
     */
    private WhereClause<DBI> andInHelper(String colName, Object[] values) {
        // The values are passed as a single list, so the holder gets all IN values in one entry.
        clauseHolder.addClause(new InColumn(colName), Arrays.asList(values));
        return this;
    }
}
