package com.ibm.sterling.afc.cassandra.options.upsert;

import com.datastax.driver.core.ConsistencyLevel;
import com.ibm.sterling.afc.cassandra.errorhandling.IExceptionHandler;
import com.ibm.sterling.afc.cassandra.options.Options;
import com.ibm.sterling.afc.cassandra.options.SubmitOptions;

public class UpsertOptionsForUnbatched<OpT extends UpsertOp>
extends UpsertOptionsCommon<UpsertOptionsForUnbatched<OpT>, OpT>
{
	/**
	 * Package-private, so it is created only inside this package.
	 */
	UpsertOptionsForUnbatched(Options.InternalLock bldrLock, OpT optsBean) {
		super(bldrLock, optsBean);
	}

	/**
	 * Allows setting the consistency on the write operation.
	 * @param cl
	 * @return
	 */
	public UpsertOptionsForUnbatched<OpT> withConsistency(ConsistencyLevel cl) {
		opts.setCL(cl);
		return this;
	}


	/**
	* Indicates that the execution should be synchronous.
	*/
	public UpsertOptionsForUnbatched<OpT> doNow() {
		// Each do* call replaces the whole SubmitOptions, so the last call wins. A handler passed
		// to an earlier doAsync or doAfterCommit is dropped by a later call without one.
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.NOW));
		return this;
	}

	/**
	 * Indicates that the execution should be asynchronous. This is also the default.
	 */
	public UpsertOptionsForUnbatched<OpT> doAsync() {
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.ASYNC));
		return this;
	}

	/**
	 * Asynchronous execution with a callback handle for explicit error handling.
	 *
	 * @param exceptionHandler
	 * @return
	 */
	public UpsertOptionsForUnbatched<OpT> doAsync(IExceptionHandler exceptionHandler) {
		// The handler is handed straight to SubmitOptions.
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.ASYNC, exceptionHandler));
		return this;
	}

	/**
	* Saves the Insert/Update at commit time, but before commit starts.
	*/
	public UpsertOptionsForUnbatched<OpT> doBeforeCommit() {
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.BEFORE_COMMIT));
		return this;
	}

	/**
	 * Saves the Insert/Update after the commit finishes.
	 */
	public UpsertOptionsForUnbatched<OpT> doAfterCommit() {
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.AFTER_COMMIT));
		return this;
	}

	public UpsertOptionsForUnbatched<OpT> doAfterCommit(IExceptionHandler exceptionHandler) {
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.AFTER_COMMIT, exceptionHandler));
		return this;
	}
}
