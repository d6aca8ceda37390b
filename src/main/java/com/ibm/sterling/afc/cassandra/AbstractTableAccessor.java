package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.ConsistencyLevel;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.ibm.sterling.afc.cassandra.meta.SchemaUtils;
import com.ibm.sterling.afc.cassandra.meta.TableDef;
import com.ibm.sterling.afc.cassandra.options.Options;
import com.ibm.sterling.afc.cassandra.options.SubmitOptions;
import com.ibm.sterling.afc.cassandra.options.delete.DeleteOp;
import com.ibm.sterling.afc.cassandra.options.select.SelectOp;
import com.ibm.sterling.afc.cassandra.options.upsert.InsertOp;
import com.ibm.sterling.afc.cassandra.options.upsert.UpdateOp;
import com.ibm.sterling.afc.cassandra.options.upsert.UpsertOp;
import com.ibm.sterling.afc.cassandra.queries.CassandraSelectHolder;
import com.ibm.sterling.afc.cassandra.queries.CassandraStatementHolder;
import com.ibm.sterling.afc.cassandra.queries.clauses.ColumnAndOperator;
import com.ibm.sterling.afc.cassandra.utils.EntityMethodExecutor;
import com.ibm.sterling.afc.cassandra.utils.Utils;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTableAccessor<DbiT extends YFCEntity<? super DbiT>> implements TableAccessor<DbiT>
{
  private static final YFCLogCategory log = YFCLogCategory.instance(AbstractTableAccessor.class);
  /**
   * Applies only to the list-returning selects, as the warning threshold and the cap on the list's
   * initial capacity.
   */
  private static final int _insanelyLargeExpectedResult = 100000; // if the user attempts to read into list more than this number, warn
  /**
   * Compared against rows already fetched but not yet read from the current page.
   */
  private static final int _prefetchTriggerCount = 100; /* Request Datastax Java driver to fetch additional rows
    asynchronously if the number of fetched rows is less than this number of rows following a read of Iterator's next()
  */

  private Session getSession(YFCDBContext ctx) {
    return CassandraStore.getSession(ctx);
  }

  /*
   * Inserts the object directly to the database, outside transaction context.
   */
  @Override
  public <OpT extends UpsertOp /* although Java JEE will never be able to check for this, 
   * add this bound so that at least a dev following the method signature only should be able to
   * know that OpT must be one of the upsert op
   */>
  void saveNoTranNew(YFCDBContext ctx, YFCEntity<? super DbiT> bean)
  {
    saveNoTran(ctx, bean, Options.forSaveNew());
  }

  /*
   * Saves the updated object directly to the database, outside transaction context.
   */
  @Override
  public <OpT extends UpsertOp /* for why this bound is required, read comments in saveNoTran */>
  void saveNoTranUpdated(YFCDBContext ctx, YFCEntity<? super DbiT> bean)
  {
    saveNoTran(ctx, bean, Options.forSaveUpdated());
  }

  /*
   * Inserts or updates the object directly in the database, outside transaction context, depending on
   * the save type of the options.
   */
  @Override
  public <OpT extends UpsertOp /* although Java JEE will never be able to check for this, 
   * add this bound so that at least a dev following the method signature only should be able to
   * know that OpT must be one of the upsert op
   */>
  void saveNoTran(YFCDBContext ctx, YFCEntity<? super DbiT> bean, Options<OpT> optsBldr)
  {
    OpT opts = optsBldr.build();

    final String afterMethod;
    final Statement stmt;
    Session session = getSession(ctx);
    switch (opts.getSaveType())
    {
      // The before hook runs before the statement is bound, so changes it makes to the bean are
      // part of the values written.
      case NEW: EntityMethodExecutor.runNoArgEntityMethod("beforeInsert", bean);
                afterMethod = "afterInsert";
                // The save type must match the op class built by the options, or this cast throws
                // ClassCastException.
                stmt = getBoundInsertStatement(ctx, session, bean, (InsertOp) opts);
                break;
      case UPDATED: EntityMethodExecutor.runNoArgEntityMethod("beforeUpdate", bean);
                    afterMethod = "afterUpdate";
                    stmt = getBoundUpdateStatement(ctx, session, bean, (UpdateOp) opts);
                    // A null update statement means there is nothing to write. In that case
                    // neither the statement nor afterUpdate runs, although beforeUpdate already
                    // has.
                    if (stmt == null) return;
                    break;
      default: throw new RuntimeException("Unhandled save type: " + opts.getSaveType());
    }
    submitForExecution(ctx, session, stmt, opts.getSubmitOpts(), opts.getCL(), opts.getBatchid());

    // The after hook runs once the statement is handed off. For ASYNC, commit-bound or batched
    // submission, the write may not have reached Cassandra yet.
    EntityMethodExecutor.runNoArgEntityMethod(afterMethod, bean);
  }

  /*
   * Delete the passed object directly from the database, outside transaction context.
   * Delete using primary keys, so no attributes can be specified; use deleteNoTran(WhereClause) if 
   * non-key attributes are involved in where clause
   */
  @Override
  public void deleteNoTran(YFCDBContext ctx, YFCEntity<? super  DbiT> bean)
  {
    deleteNoTran(ctx, bean, Options.forDelete());
  }

  /*
   * Delete the passed object directly from the database, outside transaction context.
   * Delete using primary keys, so no attributes can be specified; use deleteNoTran(WhereClause, ...) if
   * non-key attributes are involved in where clause.
   */
  @Override
  public void deleteNoTran(YFCDBContext ctx, YFCEntity<? super  DbiT> bean, Options<DeleteOp> optsBldr)
  {
    EntityMethodExecutor.runNoArgEntityMethod("beforeDelete", bean);
    delete(ctx, getClauseForBean(bean), optsBldr);
    // As with saves, afterDelete runs after submission, not after the delete is known to have
    // executed.
    EntityMethodExecutor.runNoArgEntityMethod("afterDelete", bean);
  }

  @Override
  public void deleteNoTran(YFCDBContext ctx, WhereClause<DbiT> where)
  {
    deleteNoTran(ctx, where, Options.forDelete());
  }

  // TODO: evaluate the fact that consumer has no way to handle errors when sending a batch
  @Override
  public void deleteNoTran(YFCDBContext ctx, WhereClause<DbiT> where, Options<DeleteOp> optsBldr)
  {
    delete(ctx, where.getClauseHolder(), optsBldr);
  }

  private void delete(final YFCDBContext ctx, ClauseHolder where, Options<DeleteOp> optsBldr)
  {
    DeleteOp opts = optsBldr.build();
    Session session = getSession(ctx);
    Statement stmt = getBoundDeleteStatement(ctx, session, where, opts);
    submitForExecution(ctx, session, stmt, opts.getSubmitOpts(), opts.getCL(), opts.getBatchid());
  }

  @Override
  public DbiT selectWithKey(YFCDBContext ctx, Map<String, Object> xmlNameValues)
  {
    return selectWithKey(ctx, xmlNameValues,  /* opts */ null, (String[]) null);
  }

  @Override
  public DbiT selectWithKey(YFCDBContext ctx, Map<String, Object> xmlNameValues, 
      Options<SelectOp> optsBldr)
  {
    return selectWithKey(ctx, xmlNameValues, optsBldr, (String[]) null);
  }

  @Override
  public DbiT selectWithKey(YFCDBContext ctx, Map<String, Object> xmlNameValues, 
      String ...attributeNames)
  {
    return selectWithKey(ctx, xmlNameValues, null, attributeNames);
  }

  @Override
  public DbiT selectWithKey(YFCDBContext ctx, Map<String, Object> xmlNameValues, 
      Options<SelectOp> optsBldr, String ...attributeNames)
  {
    // The key set must name exactly the table's key attributes, no more and no fewer. Otherwise
    // the lookup is refused before any query runs.
    if (!SchemaUtils.validateOnlyKeyAttributes(getEntityName(), xmlNameValues.keySet()))
      throw new UnsupportedOperationException("All key attributes for the table, and only the key attributes, "
       + "must be specified for a select-with-key lookup");

    SelectOp opts = getOptionsFromBldr(optsBldr);

    ClauseHolder /*cql*/ where = buildWhereKeyClause(xmlNameValues); 
    EntityResultIterable ers = select(ctx, where, opts, 1, attributeNames);
    // iterator() returns the same shared iterator each time, so hasNext and next here act on one
    // position. The limit of 1 means at most one row is read.
    if (ers.iterator().hasNext())
      return ers.iterator().next(); // TODO get the Row object itself, so that errors below can have better messages
    else
      return null;
  }

  @Override
  public Iterable<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where)
  {
    return selectWithWhere(ctx, where,  /* opts */ null, (String[]) null);
  }

  @Override
  public Iterable<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, 
      Options<SelectOp> optsBldr)
  {
    return selectWithWhere(ctx, where, optsBldr,  (String[]) null);
  }

  @Override
  public Iterable<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, 
      String ...attributeNames)
  {
    return selectWithWhere(ctx, where, null, attributeNames);
  }

  @Override
  public Iterable<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, 
      Options<SelectOp> optsBldr, String ...attributeNames)
  {
    // No maxCount is passed, so the query has no LIMIT and rows are paged in lazily as the
    // iterable is consumed.
    return select(ctx, where.getClauseHolder(), getOptionsFromBldr(optsBldr), null, attributeNames);
  }

  @Override
  public List<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, int maxCount)
  {
    return selectWithWhere(ctx, where, maxCount,  /* opts */ null, (String[]) null);
  }

  @Override
  public List<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, int maxCount, 
      Options<SelectOp> optsBldr)
  {
    return selectWithWhere(ctx, where, maxCount, optsBldr, (String[]) null);
  }

  @Override
  public List<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, int maxCount, 
      String ...attributeNames)
  {
    return selectWithWhere(ctx, where, maxCount, null, attributeNames);
  }

  @Override
  public List<DbiT> selectWithWhere(YFCDBContext ctx, WhereClause<DbiT> where, int maxCount, 
      Options<SelectOp> optsBldr, String ...attributeNames)
  {
    SelectOp opts = getOptionsFromBldr(optsBldr);
    EntityResultIterable ers = select(ctx, where.getClauseHolder(), opts, maxCount, attributeNames);
    // Without options, the large-result warning stays enabled.
    return readIntoList(ctx, ers, maxCount,
      opts != null ? opts.isDisableLargeResultRequestWarning() : Boolean.FALSE);
  }

  private SelectOp getOptionsFromBldr(Options<SelectOp> opts)
  {
    // A null builder yields null options, and the select then uses the driver's default fetch size
    // and consistency level.
    return opts != null ? opts.build() : null;
  }

  private EntityResultIterable select(YFCDBContext ctx, ClauseHolder cwhere, SelectOp opts, 
      Integer maxCount,
      String ...attributeNames)
  {
    Set<String> colNames = getColumnNames(attributeNames);

    BoundStatement stmt = getBoundSelectStatement(getSession(ctx), cwhere, maxCount, colNames);
    Integer /*fetchsize*/ fetchSize = null;
    ConsistencyLevel /*CL*/ cl = null;
    if (opts != null)
    {
      fetchSize = opts.getFetchSize();
      cl = opts.getCl();
    }

    ResultSet /*res set */ rs = selectRaw(ctx, stmt, fetchSize, cl);

    // The column types are resolved once per query here and reused for every row built by the
    // iterator.
    return new EntityResultIterable(ctx, rs, getColumnAndTypeToSet(colNames, rs));
  }

  private Select initiateSelectBuilder(Set<String> colNames)
  {
    // Both a null and an empty column set produce select *, which is why getColumnAndTypeToSet
    // falls back to the result set metadata in both cases.
    return ((colNames != null && colNames.size() > 0) 
      ? QueryBuilder.select(colNames.toArray(new String[]{}))
      : QueryBuilder.select())
      .from(getKeyspace(), getTableName());
  }

  private ResultSet /*res set */ selectRaw(final YFCDBContext ctx, Statement stmt,
      Integer fetchsize, ConsistencyLevel cl)
  {
    Session session = getSession(ctx);

    // A null fetch size or consistency level leaves the statement's existing setting unchanged.
    if (fetchsize != null) stmt.setFetchSize(fetchsize);
    if (cl != null) stmt.setConsistencyLevel(cl);

    return session.execute(stmt);
  }

  private HashMap<String, Class<?>> getColumnAndTypeToSet(Set<String> colNames, ResultSet rs)
  {
    // if the select query was select *, then colNames will be null; get columns from result set metadata 
    // returned by Datastax java driver
    Set<String> cols = colNames;
    if (cols == null || cols.isEmpty()) // colNames may be an empty set if a zero-length array was supplied
    {
      cols = new HashSet<>();
      for (ColumnDefinitions.Definition definition : rs.getColumnDefinitions().asList())
      {
        cols.add(definition.getName());
      }
    }

    HashMap<String, Class<?>> retval = new HashMap<>();
    for (String col : cols)
    {
      // Every selected column must map to an attribute of the entity, including columns found only
      // through select *.
      retval.put(col, SchemaUtils.getAttributeDefForColName(getEntityName(), col).type());
    }

    return retval;
  }

  private Set<String> getColumnNames(final String[] attributeNames)
  {
    // Null means all columns. A zero-length array gives an empty set, which is treated the same
    // way downstream.
    if (attributeNames == null)
      return null;

    return new HashSet<String>() {
      private static final long serialVersionUID = 3484471882077909107L;

      {
        for (String attr : attributeNames)
        {
          // Attribute names are translated to column names. Duplicate attributes collapse into one
          // column, since this is a set.
          add(SchemaUtils.getColNameForAttr(getEntityName(), attr));
        }
      }
    };
  }

  private List<DbiT> readIntoList(YFCDBContext ctx, EntityResultIterable ers, Integer maxCount, Boolean disableWarning)
  {
    // This only warns. The read still goes ahead up to maxCount.
    if (maxCount != null && maxCount > _insanelyLargeExpectedResult && !Boolean.TRUE.equals(disableWarning))
    {
      // log a warning that reading too many records into list can cause OMS component to run out of memory
      log.warn("**************");
      log.warn("* Select records more than " + _insanelyLargeExpectedResult 
        + " into a list is strongly discouraged. Instead use the selectWithWhere that returns an iterator "
        + "and iterate over the resultset");
      log.warn("* If you know what you're doing and want to disable this warning, use the "
        + "disableLargeResultRequestWarning option in SelectOptions");
      log.warn("**************");
    }

    // A null maxCount comes only from internal callers. It is replaced here after the warning
    // check so the loop below stops only when the rows run out.
    if (maxCount == null)
      maxCount = Integer.MAX_VALUE;

    // todo: Also have an option to disable pre-fetch (app probably wants to control
    // when makes call to backend)
    List<DbiT> retval = new ArrayList<DbiT>(Math.min(ers.getAvailableWithoutFetching(), 
      Math.min(_insanelyLargeExpectedResult /*for the case of read into list, don't go beyond this*/, 
               maxCount)));
    
    Iterator<DbiT> ersItr = ers.iterator();
    for (int i = 0; i < maxCount && ersItr.hasNext(); i++) {
      retval.add(ersItr.next());
    }
    return retval;
  }

  /*
   * Iterable over the entities built from the rows of a result set. iterator() always returns the same
   * single iterator, so all callers share one position in the result set.
   */
  public class EntityResultIterable implements Iterable<DbiT>
  {
    private final YFCDBContext ctx;
    private final ResultSet /* res set */ rs;
    // column name to the Java type of the matching entity attribute
    private final HashMap<String, Class<?>> columnAndTypes;
    private final Iterator<Row> rowItr;
    private final EntityListIterator iterator;

    public EntityResultIterable(
      final YFCDBContext ctx,
      ResultSet /*res set */ rs, HashMap<String, Class<?>> columnAndTypes)
    {
      this.ctx = ctx;
      this.rs = rs;
      // The row iterator is taken once and shared by every caller of iterator().
      this.rowItr = rs.iterator();
      this.columnAndTypes = columnAndTypes;
      this.iterator = new EntityListIterator();
    }

    /*
      Returns the number of rows that can be retrieved from the current result set 
      without blocking to fetch more results from Cassandra.
    */
    public int getAvailableWithoutFetching()
    {
      // Used to size the list in readIntoList. The value covers only the current page, not the
      // whole result.
      return /*int*/rs.getAvailableWithoutFetching();
    }

    @Override
    public Iterator<DbiT> iterator()
    {
      return iterator;
    }

    public class EntityListIterator implements Iterator<DbiT>
    {
      @Override
      public boolean hasNext()
      {
        // This can block if more records have to be fetched
        return rowItr.hasNext();
      }

      // set once a prefetch was requested, so it isn't requested again until enough rows are available
      boolean disablePrefetchRequest = false;

      @Override
      public DbiT next()
      {
        // request more rows ahead of time when the locally available rows run low
        if (!rs.isFullyFetched())
        {
          // When fewer than 100 rows remain in the local page, the next page is requested once
          // without blocking, and the flag stops further requests. The flag clears only after 100
          // or more rows are available again. For example, with a fetch size of 5000, the request
          // goes out after 4901 rows of the page have been read.
          if (rs.getAvailableWithoutFetching() < _prefetchTriggerCount)
          {
            if (!disablePrefetchRequest)
            {
              rs.fetchMoreResults(); // Requests fetching more results from Cassandra without blocking
              disablePrefetchRequest = true;
            }
          }
          else
          {
            disablePrefetchRequest = false;
          }
        }

        // This can block if the local page is empty and the prefetched page has not yet arrived.
        return buildObjectFromRow(ctx, rowItr.next(), columnAndTypes);
      }

      @Override
      public void remove()
      {
        // Rows come from a forward-only result set, so removal is not supported.
        throw new UnsupportedOperationException("Not allowed to remove elements from this iterator");
      }
    }

  }


  private static <DbiT1 extends YFCEntity<? super DbiT1>> void submitForExecution(final YFCDBContext ctx,
      Session session, Statement stmt,
      SubmitOptions submitOpts, ConsistencyLevel cl, String batchid)
  {
    // The consistency level is set before the batch branch, so a batched statement carries it too.
    if (cl != null)
      stmt.setConsistencyLevel(cl);

    // A batch id takes precedence over the submission timing, which is then ignored. Without a
    // batch id, submitOpts must be non-null.
    if (batchid == null)
    {
      switch (submitOpts.getWhen())
      {
        case NOW: CassandraStore.executeNoTran(ctx, session, stmt);break;
        case ASYNC:
          CassandraStore.executeAsyncNoTran(ctx, session, stmt, /*exception handler*/submitOpts.getExceptionHandler());break;
        case BEFORE_COMMIT: CassandraStore.getCommitListener(ctx).doBeforeCommitSync(session, stmt); break;
        case AFTER_COMMIT:CassandraStore.getCommitListener(ctx).doAfterCommitAsync(session, stmt, submitOpts.getExceptionHandler());break;
        default: throw new RuntimeException("Unhandled submission option: " + submitOpts.getWhen());
      }
    }
    else
    {
      CassandraStore.addToAtomicBatch(ctx, batchid, stmt);
    }
  }

  protected void appendUnboundWhereClause(CassandraStatementHolder<?> stmt, 
      List<ColumnAndOperator> colOpList)
  {
    for (ColumnAndOperator colOp : colOpList)
    {
      // Each clause gets an unbound marker. The values are bound later, so the prepared statement
      // stays the same for any values.
      stmt.where(colOp.getCassandraClause(QueryBuilder.bindMarker()));
    }
  }

  private BoundStatement getBoundSelectStatement(Session session, ClauseHolder cwhere, Integer maxCount,
      Set<String> colNames)
  {
    PreparedStatement pstmt = prepareSelect(session, cwhere.getColsAndOps(), maxCount, colNames);
    return bindSelect(pstmt, cwhere, maxCount);
  }


  // Not using "pull up composition to superclass and call abstract function" technique used in other methods;
  // table attributes list not needed to do select
  private PreparedStatement prepareSelect(Session session, List<ColumnAndOperator> colOpList, Integer maxCount,
      Set<String> colNames)
  {
    Select select = initiateSelectBuilder(colNames);
    // The where markers are added in colOpList order, and bindSelect binds cwhere.getValues() in
    // that same order, so both lists must line up one to one.
    appendUnboundWhereClause(new CassandraSelectHolder(select), colOpList);
    if (maxCount != null)
      select.limit(QueryBuilder.bindMarker());

    return session.prepare(select);
  }

  private BoundStatement bindSelect(PreparedStatement pstmt, ClauseHolder cwhere, Integer maxCount)
  {
    List<Object> values = new ArrayList<Object>(cwhere.getValues());
    // The LIMIT marker is added after the where-clause markers in prepareSelect, so its value must
    // be bound last. The values must follow the same order as the markers.
    if (maxCount != null)
      values.add(maxCount);

    return Utils.bind(pstmt, values);
  }

  private Statement getBoundUpdateStatement(final YFCDBContext ctx, Session session, 
      YFCEntity<? super DbiT> bean, UpdateOp opts)
  {
    final ClauseHolder cwhere = getClauseForBean(bean);
    PreparedStatement pstmt = prepareUpdate(session, bean, cwhere.getColsAndOps(), 
      opts.getTimestamp() != null,
      opts.getTTL() != null);
    // A null prepared update is passed up so that saveNoTran can skip the write.
    if (pstmt == null) return null;

    return bindUpdate(pstmt, bean, cwhere.getValues(), opts.getTimestamp(), opts.getTTL());
  }

  private Statement getBoundInsertStatement(final YFCDBContext ctx, Session session,
      YFCEntity<? super DbiT> bean, InsertOp opts)
  {
    // The timestamp and TTL flags decide which markers the prepared insert has, and bindInsert
    // must bind values to match them.
    PreparedStatement pstmt = prepareInsert(session, opts.getTimestamp() != null, 
      opts.getTTL() != null);
    return bindInsert(pstmt, bean, opts.getTimestamp(), opts.getTTL());
  }

  private Statement getBoundDeleteStatement(final YFCDBContext ctx, Session session,
      ClauseHolder cwhere, DeleteOp opts)
  {
    // The timestamp flag decides whether the prepared delete has a timestamp marker, and
    // bindDeleteWhere must bind a timestamp exactly when it does.
    PreparedStatement pstmt = prepareDeleteWhere(session, cwhere.getColsAndOps(), opts.getTimestamp() != null);
    return bindDeleteWhere(pstmt, cwhere.getValues(), opts.getTimestamp());
  }

  /*
   * API to get the table meta of this entity
   */
  @Override
  public TableDef getTableDef()
  {
    return SchemaUtils.getTableDef(getEntityName());
  }

  // TOTHINK: Handling IN clause for individual keys
  protected abstract ClauseHolder buildWhereKeyClause(Map<String, Object> xmlNameValues);

  protected abstract PreparedStatement prepareInsert(Session session, boolean hasTimestamp,
      boolean hasTTL);

  protected abstract BoundStatement bindInsert(PreparedStatement pstmt, YFCEntity<? super DbiT> bean,
      YTimestamp timestamp,
      Integer /*ttl*/ ttl);

  protected abstract PreparedStatement prepareUpdate(Session session, YFCEntity<? super DbiT> bean, List<ColumnAndOperator> colOpList,
      boolean hasTimestamp, boolean hasTTL);

  protected abstract BoundStatement bindUpdate(PreparedStatement pstmt, YFCEntity<? super DbiT> bean, List<Object> values, 
      YTimestamp timestamp,
      Integer /*ttl*/ ttl);

  protected abstract PreparedStatement prepareDeleteWhere(Session session, List<ColumnAndOperator> colOpList, 
    boolean hasTimestamp);

  protected abstract BoundStatement bindDeleteWhere(PreparedStatement pstmt, List<Object> values, YTimestamp timestamp);

  protected abstract ClauseHolder getClauseForBean(YFCEntity<? super DbiT> bean);

  protected abstract DbiT buildObjectFromRow(YFCDBContext ctx, Row row, 
    HashMap<String, Class<?>> columnAndTypes);

  protected abstract String getKeyspace();

  protected abstract String getTableName();

  protected abstract PSCache getPSCache(Session session);

  protected abstract String getEntityName();
}
