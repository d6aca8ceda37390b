/*
 * Queues and runs Cassandra statements alongside a YFCDBContext commit, and manages named atomic
 * batches. defineAtomicBatch creates a BatchStatement and records it through the context's
 * TransactionalStruct. Depending on the submit option, it also hands the batch to the context's
 * CommitListener. addToAtomicBatch fills a batch, and executeAtomicBatch or
 * executeAtomicBatchAsync run batches marked MANUALLY. CommitListener runs its before-commit queue
 * synchronously from beforeCommit, and its after-commit queue asynchronously from afterCommit only
 * when the commit succeeded.
 */
package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;
import com.google.common.util.concurrent.Futures;
import com.ibm.sterling.afc.cassandra.errorhandling.AsyncExecutionCallback;
import com.ibm.sterling.afc.cassandra.errorhandling.IExceptionHandler;
import com.ibm.sterling.afc.cassandra.options.Options;
import com.ibm.sterling.afc.cassandra.options.SubmitOptions;
import com.ibm.sterling.afc.cassandra.options.batch.BatchOp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDBContextListener;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCPostCommitListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class CassandraStore
{
	public static class CommitListener implements YFCDBContextListener, YFCPostCommitListener
	{
		/**
		 * Pairs a statement with the session it runs on and its exception handler; before-commit
		 * entries always carry a null handler because they run synchronously.
		 */
		private class ExecStruct
		{
			Session session;
			Statement stmt;
			IExceptionHandler eh;

			public ExecStruct(Session session, Statement stmt, IExceptionHandler eh)
			{
				this.session = session;
				this.stmt = stmt;
				this.eh = eh;
			}
		}

		/**
		 * Registers as both post-commit listener and general listener on ctx, so that both
		 * afterCommit and beforeCommit are called back; getCommitListener reuses the stored
		 * instance, so a context gets no second listener while one is stored.
		 */
		public CommitListener(YFCDBContext ctx)
		{
			ctx.addPostCommitListener(this);
			ctx.addListener(this);
		}

		/**
		 * Entries run in the order they were added by doBeforeCommitSync and doAfterCommitAsync.
		 */
		List<ExecStruct> beforeCommitList = new ArrayList<CassandraStore.CommitListener.ExecStruct>();
		List<ExecStruct> afterCommitList = new ArrayList<CassandraStore.CommitListener.ExecStruct>();

		private void addToList(List<ExecStruct> list, Session session, Statement stmt, IExceptionHandler eh)
		{
			list.add(new ExecStruct(session, stmt, eh));
		}

		public void doBeforeCommitSync(Session session, Statement stmt)
		{
			addToList(beforeCommitList, session, stmt, null);
		}

		public void doAfterCommitAsync(Session session, Statement stmt, IExceptionHandler eh)
		{
			addToList(afterCommitList, session, stmt, eh);
		}

		@Override
		public void afterCommit(YFCDBContext ctx, boolean success)
		{
			// On a failed commit the after-commit statements are not executed, so AFTER_COMMIT
			// writes only reach Cassandra after a successful commit.
			if (success)
			{
				executeAll(ctx, afterCommitList, true);
			}
		}

		@Override
		public void beforeCommit(YFCDBContext ctx) throws SQLException
		{
			// Each queued statement runs with a blocking execute; an exception from one stops the
			// loop and propagates out of beforeCommit, leaving later entries unrun.
			executeAll(ctx, beforeCommitList, false);
		}

		private void executeAll(YFCDBContext ctx, List<ExecStruct> list, boolean async)
		{
			for (ExecStruct es : list)
			{
				if (async)
				{
					executeAsyncNoTran(ctx, es.session, es.stmt, es.eh);
				}
				else
				{
					executeNoTran(ctx, es.session, es.stmt);
				}
			}
		}

	}

	public static <DbiT extends YFCEntity<? super DbiT>> TableAccessor<DbiT> access(Class<? extends YFCEntity<? super DbiT>> dbiClass)
	{
		TableAccessor<DbiT> ta;
		try
		{
			ta = new ReflectiveTableAccessor<>(dbiClass);
		}
		catch (UnknownEntityException | NoSuchMethodException | SecurityException e)
		{
			throw new RuntimeException(e);
		}

		return ta;
	}

	public static CommitListener getCommitListener(YFCDBContext ctx)
	{
		// Creates the listener lazily on first use and stores it in the transactional struct, so
		// later calls for the same struct return the same queues.
		CommitListener cl = getTranStruct(ctx).getCommitListener();

		if (cl == null)
		{
			cl = new CommitListener(ctx);
			getTranStruct(ctx).setCommitListener(cl);
		}

		return cl;
	}

	public static ResultSet executeNoTran(YFCDBContext ctx, Session session, Statement stmt)
	{
		return session.execute(stmt);
	}

	public static ResultSetFuture executeAsyncNoTran(YFCDBContext ctx, Session session, Statement stmt)
	{
		return session.executeAsync(stmt);
	}

	public static void executeAsyncNoTran(YFCDBContext ctx, Session session, Statement stmt, IExceptionHandler eh)
	{
		// The future is not returned to the caller; with a null handler nothing observes the
		// outcome. Otherwise AsyncExecutionCallback is attached and runs on the executor from the
		// handler's execution policy.
		ResultSetFuture rsf = session.executeAsync(stmt);
		if (eh != null)
		{
			Futures.addCallback(rsf, new AsyncExecutionCallback(session, stmt, eh), eh.getExecutionPolicy().getExecutor());
		}
	}

	public static void defineAtomicBatch(YFCDBContext ctx, String batchid, Options<BatchOp> optsBldr)
	{
		defineAtomicBatch(ctx, batchid, optsBldr.build());
	}

	public static void defineAtomicBatch(YFCDBContext ctx, String batchid, BatchOp opts)
	{
		// A repeated batch id throws before anything is built or queued.
		if (getTranStruct(ctx).isBatchRegistered(batchid))
		{
			throw new RuntimeException("Batch with id already defined: " + batchid);
		}

		BatchStatement stmt = new BatchStatement();

		if (opts.getCl() != null)
		{
			stmt.setConsistencyLevel((opts.getCl()));
		}

		if (opts.getTimestamp() != null)
		{
			// getTime() gives milliseconds, scaled by 1000 for the driver, so 1500 ms becomes
			// 1,500,000.
			stmt.setDefaultTimestamp(opts.getTimestamp().getTime() * 1000); // in microseconds
		}

		// The batch is queued while still empty, and the listener keeps a reference to this same
		// BatchStatement, so it runs with whatever statements the batch holds when the commit
		// fires. MANUALLY queues nothing and leaves execution to executeAtomicBatch or
		// executeAtomicBatchAsync.
		switch (opts.getSubmitOpts().getWhen())
		{
			case MANUALLY:

				break;
			case AFTER_COMMIT:

				getCommitListener(ctx).doAfterCommitAsync(getSession(ctx), stmt, opts.getSubmitOpts().getExceptionHandler());
				break;
			case BEFORE_COMMIT:
				getCommitListener(ctx).doBeforeCommitSync(getSession(ctx), stmt);
				break;
			default:
				throw new RuntimeException("Unhandled submission option: " + opts.getSubmitOpts().getWhen());
		}

		// Registration comes after the switch, so an unhandled submit option throws without
		// registering the id.
		getTranStruct(ctx).registerBatch(batchid, opts, stmt);
	}

	public static void addToAtomicBatch(YFCDBContext ctx, String batchid, Statement stmt)
	{
		if (!getTranStruct(ctx).isBatchRegistered(batchid))
		{
			throw new RuntimeException("Undefined batch with id: " + batchid);
		}

		// Appends to the registered BatchStatement; an unknown id throws instead of creating a
		// batch.
		getTranStruct(ctx).getBatchDetails(batchid).getLeft().add(stmt);
	}

	private static void executeBatch(YFCDBContext ctx, String batchid, boolean async)
	{
		if (!getTranStruct(ctx).isBatchRegistered(batchid))
		{
			throw new RuntimeException("Undefined batch with id: " + batchid);
		}
		Pair<BatchStatement, BatchOp> batchDetails = getTranStruct(ctx).getBatchDetails(batchid);
		BatchStatement stmt = batchDetails.getLeft();
		BatchOp opts = batchDetails.getRight();
		// BEFORE_COMMIT and AFTER_COMMIT batches are already queued on the commit listener, so
		// manual execution is refused rather than running them a second time.
		if (opts.getSubmitOpts().getWhen() != SubmitOptions.When.MANUALLY)
		{
			throw new RuntimeException("Batch submitted for automatic execution and may not be executed manually");
		}
		if (!async)
		{
			executeNoTran(ctx, getSession(ctx), stmt);
		}
		else
		{
			// The batch's exception handler is passed along; when it is null, a failure goes
			// unobserved.
			executeAsyncNoTran(ctx, getSession(ctx), stmt, opts.getSubmitOpts().getExceptionHandler());
		}

	}

	public static void executeAtomicBatch(YFCDBContext ctx, String batchid)
	{
		executeBatch(ctx, batchid, false);
	}

	public static void executeAtomicBatchAsync(YFCDBContext ctx, String batchid)
	{
		executeBatch(ctx, batchid, true);
	}

	private static TransactionalStruct getTranStruct(YFCDBContext ctx)
	{
		return TransactionalStruct.get(ctx);
	}

	public static Session getSession(YFCDBContext ctx)
	{
		return CassandraSessionManager.getSession();
	}

}
