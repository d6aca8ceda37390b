/*
 * Maps one DBI entity type onto its Cassandra table. It reads the TableDef that SchemaUtils holds
 * for the class and drives the query builder from that TableDef's attribute collection. The
 * prepare and bind hooks come in pairs, and each pair must agree on bind-marker order. Insert puts
 * column values before its timestamp and TTL; update and delete put timestamp and TTL first, then
 * SET values, then where-clause values. Rows read back become fresh beans through the class's
 * reflective newInstance method, with null sentinels turned back into Java null.
 */
package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Update;
import com.ibm.sterling.afc.cassandra.meta.AttributeCollection;
import com.ibm.sterling.afc.cassandra.meta.SchemaUtils;
import com.ibm.sterling.afc.cassandra.meta.TableDef;
import com.ibm.sterling.afc.cassandra.queries.CassandraDeleteHolder;
import com.ibm.sterling.afc.cassandra.queries.CassandraUpdateHolder;
import com.ibm.sterling.afc.cassandra.queries.clauses.ColumnAndOperator;
import com.ibm.sterling.afc.cassandra.queries.clauses.EqualsColumn;
import com.ibm.sterling.afc.cassandra.utils.Utils;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectiveTableAccessor<DbiT extends YFCEntity<? super DbiT>> extends AbstractTableAccessor<DbiT> implements
    TableAccessor<DbiT> {

  private final Class<? extends YFCEntity<? super DbiT>> dbiClass;
  private final TableDef tableDef;
  private Method          beanNewInstance          = null;

  private AttributeCollection attrs;
  /**
   * One marker per attribute def, built once and reused by every prepareInsert.
   */
  private List<Object>        bindMarkersForInsert;
  private String              tableName;
  private String              entityName;
  private String              keyspace;
  /**
   * One equality clause per key column, used by getClauseForBean to address a bean's row.
   */
  List<ColumnAndOperator>     keyColumnOperators;

  public ReflectiveTableAccessor(Class<? extends YFCEntity<? super DbiT>> dbiClass) throws UnknownEntityException,
      NoSuchMethodException, SecurityException {
    if (dbiClass == null) {
      throw new NullPointerException();
    }
    this.tableDef = SchemaUtils.getTableDef(dbiClass);
    // A class with no TableDef in the Cassandra schema is refused here, so later methods can rely
    // on tableDef being set.
    if (tableDef == null) {
      throw new UnknownEntityException(
          "Undefined table or wrong class file. Make sure to define the table in cassandra schema and use the DBI class to gain access");
    }
    this.dbiClass = dbiClass;
    this.initialize();
  }

  private void initialize() throws NoSuchMethodException, SecurityException {
    this.tableName = tableDef.getTableName();
    this.entityName = tableDef.getMappedEntityName();
    this.attrs = tableDef.getAttrs();
    bindMarkersForInsert = new ArrayList<>();
    keyspace = tableDef.getKeyspace();
    // Set all the bind markers
    for (int i = attrs.attributeDefs().size(); i > 0; i--) {
      bindMarkersForInsert.add(QueryBuilder.bindMarker());
    }

    keyColumnOperators = new ArrayList<>();
    // Bind markers in the where
    for (String col : attrs.keyCols()) {
      keyColumnOperators.add(new EqualsColumn(col));
    }

    // Looked up once; buildObjectFromRow invokes it with a null receiver, so it must be a public
    // static no-argument method, and the constructor throws NoSuchMethodException when it is
    // absent.
    beanNewInstance = dbiClass.getMethod("newInstance");
  }
  protected Object handleNull(String column, Object val) {
    // Passes each outgoing value through NullHandler for its column; on read, buildObjectFromRow
    // maps values that NullHandler reports as sentinels back to null.
    return NullHandler.process(tableDef, column, val);
  }

  private Object handleNullUsingXMLName(String xmlName, Object val) {
    return handleNull(attrs.getColForXMLName(xmlName), val);
  }

  @Override
  protected PreparedStatement prepareInsert(Session session, boolean withTimestamp, boolean withTTL) {
    // Columns and markers are paired by position, so attrs.columns() must have as many entries as
    // there are attribute defs.
    Insert retval = QueryBuilder.insertInto(keyspace, tableName).values(attrs.columns(), bindMarkersForInsert);
    Insert.Options using = null;
    // Timestamp is added before TTL so its marker comes first after the column values; bindInsert
    // appends the two values in that same order.
    if (withTimestamp) {
      using = retval.using(QueryBuilder.timestamp(QueryBuilder.bindMarker()));
    }
    if (withTTL) {
      if (using != null) {
        using.and(QueryBuilder.ttl(QueryBuilder.bindMarker()));
      } else {
        // TTL alone still needs its own USING clause.
        retval.using(QueryBuilder.ttl(QueryBuilder.bindMarker()));
      }
    }
    return session.prepare(retval);
  }

  @Override
  protected BoundStatement bindInsert(PreparedStatement pstmt, YFCEntity<? super DbiT> bean, YTimestamp timestamp, Integer ttlInSec) {
    final List<Object> values = new ArrayList<Object>(attrs.columns().size());
    // Values are taken in xmlNames() order, which must line up with the columns() order used in
    // prepareInsert or values land in the wrong columns.
    for (String attrXMLName : attrs.xmlNames()) {
      values.add(handleNullUsingXMLName(attrXMLName, bean.getAttrForXMLName((attrXMLName))));
    }
    if (timestamp != null) {
      // A YTimestamp of 1,700 ms binds as 1,700,000; the marker exists only if prepareInsert got
      // withTimestamp, so a non-null timestamp here needs that flag.
      values.add(timestamp.getTime() * 1000); // USING TIMESTAMP is in microseconds
    }
    if (ttlInSec != null) {
      values.add(ttlInSec);
    }
    return Utils.bind(pstmt, values);
  }

  @Override
  protected PreparedStatement prepareUpdate(Session session, YFCEntity<? super DbiT> bean, List<ColumnAndOperator> keyColOps, boolean withTimestamp, boolean withTTL) {
    String[] changedAttrXMLNames = getChangedAttrXMLNamesSorted(bean);

    // Nothing changed means no statement; bindUpdate returns null in the same case.
    if (changedAttrXMLNames == null || changedAttrXMLNames.length == 0) {
      return null;
    } else {
      Update update = QueryBuilder.update(keyspace, tableName);

      Update.Options using = null;
      if (withTimestamp) {
        using = update.using(QueryBuilder.timestamp(QueryBuilder.bindMarker()));
      }
      if (withTTL) {
        if (using != null) {
          using.and(QueryBuilder.ttl(QueryBuilder.bindMarker()));
        } else {
          update.using(QueryBuilder.ttl(QueryBuilder.bindMarker()));
        }
      }

      for (String xmlName : changedAttrXMLNames) {
        String colName = attrs.getColForXMLName(xmlName);
        if (attrs.isKeyColumn(colName)) {
          // Thrown before prepare, so no statement reaches the session.
          throw new UnsupportedOperationException("Primary key attribute can't be modified while using save-updated: " + attrs.getAttrForCol(colName));
        } else {
          update.with(QueryBuilder.set(colName, QueryBuilder.bindMarker()));
        }
      }

      // Where markers follow the SET markers, matching whereValues being appended last in
      // bindUpdate.
      appendUnboundWhereClause(new CassandraUpdateHolder(update), keyColOps);

      return session.prepare(update);
    }
  }

  private String[] getChangedAttrXMLNamesSorted(YFCEntity<? super DbiT> bean) {
    String[] changedAttrXMLNames = bean.getChangedAttributes();
    if (changedAttrXMLNames == null || changedAttrXMLNames.length == 0) {
      return null;
    }

    // Sorting gives prepareUpdate and bindUpdate one order: changed {Status, Amount} becomes
    // Amount, Status in both, so each SET marker gets its own value.
    Arrays.sort(changedAttrXMLNames);
    return changedAttrXMLNames;
  }

  @Override
  protected BoundStatement bindUpdate(PreparedStatement pstmt, YFCEntity<? super DbiT> bean, List<Object> whereValues, YTimestamp timestamp, Integer ttlInSec) {
    String[] changedAttrXMLNames = getChangedAttrXMLNamesSorted(bean);

    if (changedAttrXMLNames == null || changedAttrXMLNames.length == 0) {
      return null;
    } else {
      List<Object> values = new ArrayList<>();
      // Unlike insert, UPDATE puts the USING markers before SET, so timestamp and TTL go first
      // here.
      if (timestamp != null) {
        values.add(timestamp.getTime() * 1000); // USING TIMESTAMP is in microseconds
      }
      if (ttlInSec != null) {
        values.add(ttlInSec);
      }
      for (String attrXmlName : changedAttrXMLNames) {
        values.add(handleNullUsingXMLName(attrXmlName, bean.getAttrForXMLName((attrXmlName))));
      }
      values.addAll(whereValues);
      return Utils.bind(pstmt, values);
    }
  }

  @Override
  protected PreparedStatement prepareDeleteWhere(Session session, List<ColumnAndOperator> colsAndOps, boolean withTimestamp) {
    Delete delete = QueryBuilder.delete().from(keyspace, tableName);
    if (withTimestamp) {
      delete.using(QueryBuilder.timestamp(QueryBuilder.bindMarker()));
    }
    appendUnboundWhereClause(new CassandraDeleteHolder(delete), colsAndOps);
    return session.prepare(delete);
  }

  @Override
  protected BoundStatement bindDeleteWhere(PreparedStatement stmt, List<Object> values, YTimestamp timestamp) {
    // The extra slot leaves room for the optional timestamp.
    List<Object> allValues = new ArrayList<>(values.size() + 1);
    // The USING TIMESTAMP marker precedes the where clause markers
    if (timestamp != null) {
      allValues.add(timestamp.getTime() * 1000); // in microseconds
    }
    allValues.addAll(values);
    return Utils.bind(stmt, allValues);
  }

  @Override
  protected ClauseHolder getClauseForBean(YFCEntity<? super DbiT> bean) {
    ClauseHolder where = new ClauseHolder(tableDef);
    // Each key column is matched by equality to the bean's value for its mapped XML name.
    for (ColumnAndOperator colAndOp : keyColumnOperators) {
      where.addClause(colAndOp, bean.getAttrForXMLName(attrs.getXMLNameForCol(colAndOp.getColumn())));
    }
    return where;
  }

  @Override
  protected DbiT buildObjectFromRow(YFCDBContext ctx, Row r, HashMap<String, Class<?>> columnAndTypes) {
    DbiT bean = null;
    if (r == null) {
      // A missing row yields null rather than an empty bean.
      return bean;
    }
    try {
      // The null receiver requires newInstance to be static; any reflective failure is rethrown
      // unchecked.
      bean = (DbiT)beanNewInstance.invoke(null, (Object[])null);
    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
    // Only columns listed in columnAndTypes are copied; other attributes keep whatever newInstance
    // set.
    for (String col : columnAndTypes.keySet()) {
      Class<?> valueClass = columnAndTypes.get(col);
      Object value = r.get(col, valueClass);
      if (NullHandler.isNullSentinel(valueClass, value)) {
        value = null;
      }
      bean.setAttrForXMLName(attrs.getXMLNameForCol(col), value);
    }
    bean.setFlags(false);
    bean.reset();
    return bean;
  }

  @Override
  protected String getKeyspace() {
    return keyspace;
  }

  @Override
  protected String getTableName() {
    return tableName;
  }

  @Override
  protected PSCache getPSCache(Session session) {
    // Returns no cache object for any session.
    return null;
  }

  @Override
  protected String getEntityName() {
    return entityName;
  }

  @Override
  protected ClauseHolder buildWhereKeyClause(Map<String, Object> xmlNameValues) {
    ClauseHolder retval = new ClauseHolder(tableDef);
    // Each entry, keyed by XML name, becomes an equality on its mapped column; an empty map gives
    // a holder with no clauses.
    for (Map.Entry<String, Object> xmlNameVal : xmlNameValues.entrySet()) {
      retval.addClause(new EqualsColumn(attrs.getColForXMLName(xmlNameVal.getKey())), xmlNameVal.getValue());
    }
    return retval;
  }
}
