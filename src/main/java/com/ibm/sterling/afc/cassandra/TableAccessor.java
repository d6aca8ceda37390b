package com.ibm.sterling.afc.cassandra;

import com.ibm.sterling.afc.cassandra.meta.TableDef;
import com.ibm.sterling.afc.cassandra.options.Options;
import com.ibm.sterling.afc.cassandra.options.delete.DeleteOp;
import com.ibm.sterling.afc.cassandra.options.select.SelectOp;
import com.ibm.sterling.afc.cassandra.options.upsert.UpsertOp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;
import java.util.Map;

/**
 * Save, delete and select for one DBI type against its Cassandra table. Select overloads taking a
 * limit return a List; the others return an Iterable. Variants with attribute names take them as
 * varargs, so a call without them uses the shorter overload. saveNoTranNew saves as inserts.
 * saveNoTranUpdated saves as updates built only from the DBI's changed fields. In
 * ReflectiveTableAccessor that path throws UnsupportedOperationException if a key attribute
 * changed. Deletes take either an entity or a where clause, each optionally with DeleteOp options.
 * selectWithKey keys are given by XML attribute name, not column name. In ReflectiveTableAccessor
 * each map entry becomes an equality on its mapped column.
 */
public interface TableAccessor<DbiT extends YFCEntity<? super DbiT>> {
  /**
   * Save (insert update or upsert) entity
   * @param ctx
   * @param bean
   * @param options
   */
  public <OpT extends UpsertOp> void saveNoTran(YFCDBContext ctx, YFCEntity<? super DbiT> bean, Options<OpT> options);

  /**
   * Save entity as inserts
   * @param ctx
   * @param bean
   */
  public <OpT extends UpsertOp> void saveNoTranNew(YFCDBContext ctx, YFCEntity<? super DbiT> bean);

  /**
   * Save entity as updates and use only fields changed in the dbi
   * @param ctx
   * @param bean
   */
  public <OpT extends UpsertOp> void saveNoTranUpdated(YFCDBContext ctx, YFCEntity<? super DbiT> bean);

  /**
   * Multi purpose delete api.
   * @param ctx
   * @param bean
   */
  public void deleteNoTran(YFCDBContext ctx, YFCEntity<? super DbiT> bean);

  /**
   * Multi purpose delete api.
   * @param ctx
   * @param bean
   * @param op
   */
  public void deleteNoTran(YFCDBContext ctx, YFCEntity<? super DbiT> bean, Options<DeleteOp> op);

  /**
   * Multi purpose delete api.
   * @param ctx
   * @param where
   */
  public void deleteNoTran(YFCDBContext ctx, WhereClause<DbiT> where);

  /**
   * Multi purpose delete api.
   * @param ctx
   * @param where
   * @param op
   */
  public void deleteNoTran(YFCDBContext ctx, WhereClause<DbiT> where, Options<DeleteOp> op);

  /**
   * Used to select an object with key.
   * @param ctx
   * @param keyXMLNameVals
   */
  public DbiT selectWithKey(YFCDBContext ctx, Map<String, Object> keyXMLNameVals);

  /**
   * Used to select an object with key.
   * @param ctx
   * @param keyXMLNameVals
   * @param op
   */
  public DbiT selectWithKey(YFCDBContext ctx, Map<String, Object> keyXMLNameVals, Options<SelectOp> op);
  
  /**
   * Used to select an object with key.
   * @param ctx
   * @param keyXMLNameVals
   * @param attributeNames
   */
  public DbiT selectWithKey(YFCDBContext ctx, Map<String, Object> keyXMLNameVals, String... attributeNames);

  /**
   * Used to select an object with key, options and attribute names
   * @param ctx
   * @param keyXMLNameVals
   * @param op
   * @param attributeNames
   */
  public DbiT selectWithKey(YFCDBContext ctx, Map<String, Object> keyXMLNameVals, Options<SelectOp> op, String... attributeNames);


  
  /**
   * Used to select multiple objects with where clause
   * @param ctx
   * @param where
   */
  public Iterable<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where);

  /**
   * Used to select multiple objects with where clause
   * @param ctx
   * @param where
   * @param limit
   */
  public List<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, int limit);

  /**
   * Used to select multiple with op user defined
   * @param ctx
   * @param where
   * @param op
   */
  public Iterable<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, Options<SelectOp> op);
  
  /**
   * Used to select multiple objects with where clause
   * @param ctx
   * @param where
   * @param limit
   * @param op
   */
  public List<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, int limit, Options<SelectOp> op);

  /**
   * Used to select multiple objects with where clause
   * @param ctx
   * @param where
   * @param attributeNames
   */
  public Iterable<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, String... attributeNames);

  /**
   * Used to select multiple objects with where clause
   * @param ctx
   * @param where
   * @param limit
   * @param attributeNames
   */
  public List<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, int limit, String... attributeNames);

  /**
   * Used to select multiple objects with where clause
   * @param ctx
   * @param where
   * @param op
   * @param attributeNames
   */
  public Iterable<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, Options<SelectOp> op, String... attributeNames);
  
  /**
   * Used to select multiple objects with where clause
   * @param ctx
   * @param where
   * @param limit
   * @param op
   * @param attributeNames
   */
  public List<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, int limit, Options<SelectOp> op, String... attributeNames);
  
  /**
   * The table definition this accessor reads its keyspace, table name, attributes and key columns
   * from.
   */
  public TableDef getTableDef();
}
