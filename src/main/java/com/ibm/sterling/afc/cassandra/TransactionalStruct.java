/*
 * Keeps per-transaction Cassandra state on a YFSContext: an optional commit listener and the batch
 * statements registered so far, each paired with its batch options and keyed by batch id. get
 * looks up the struct stored under this class's name in the context's transaction objects. On
 * first use it creates and stores one, so later calls in the same transaction share it.
 */
package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.BatchStatement;
import com.ibm.sterling.afc.cassandra.options.batch.BatchOp;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class TransactionalStruct {
  /**
   * The key is the class's toString form, "class " followed by the fully qualified name.
   */
  private static final String txnKey = TransactionalStruct.class.toString();

  private YFSContext ctx;
  
  public YFSContext getContext() {
    return ctx;
  }

  public TransactionalStruct(YFSContext ctx) {
    this.ctx = ctx;
  }

  public static TransactionalStruct get(YFSContext ctx) {
    TransactionalStruct retval = null;
    if ((retval = (TransactionalStruct)ctx.getTxnObject(txnKey)) == null) {
      retval = new TransactionalStruct(ctx);
      ctx.setTxnObject(txnKey, retval);
    }
    return retval;
  }
  
  
  public static TransactionalStruct get(YFCDBContext ctx) {
    if (ctx instanceof YFSContext) {
      return get((YFSContext)ctx);
    } else {
      // Other context types are rejected because the lookup needs YFSContext's transaction
      // objects.
      throw new RuntimeException("Unexpected problem casting context to " + YFSContext.class.getSimpleName());
    }
  }

  CassandraStore.CommitListener commitListener = null;
  
  
  public CassandraStore.CommitListener getCommitListener() {
    return commitListener;
  }

  public void setCommitListener(CassandraStore.CommitListener commitListener) {
    this.commitListener = commitListener;
  }

  
  public boolean isBatchRegistered(String batchid) {
    return batch.containsKey(batchid);
  }
  
  Map<String, Pair<BatchStatement, BatchOp>> batch = new HashMap<>();
  public  void registerBatch(String batchid, BatchOp opts, BatchStatement stmt) {
    // A second registration under the same id replaces the first.
    batch.put(batchid, new ImmutablePair<BatchStatement, BatchOp>(stmt, opts));
  }

  public Pair<BatchStatement, BatchOp> getBatchDetails(String batchid) {
    // Null when the id was never registered.
    return batch.get(batchid);
  }

}
