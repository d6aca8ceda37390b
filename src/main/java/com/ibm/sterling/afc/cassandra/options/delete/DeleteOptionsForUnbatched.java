/*
 * Delete builder for operations run outside a batch: it sets the consistency level and the submit
 * timing on the shared DeleteOp and returns itself for chaining. Each do method stores a fresh
 * SubmitOptions in place of the previous one, so only the last call counts; for example, calling
 * doAsync(eh) and then doNow drops the handler.
 */
package com.ibm.sterling.afc.cassandra.options.delete;

import com.datastax.driver.core.ConsistencyLevel;
import com.ibm.sterling.afc.cassandra.errorhandling.IExceptionHandler;
import com.ibm.sterling.afc.cassandra.options.SubmitOptions;

public class DeleteOptionsForUnbatched extends DeleteOptionsCommon<DeleteOptionsForUnbatched> {	

	DeleteOptionsForUnbatched(InternalLock bldrLock, DeleteOp optsBean) {
		super(bldrLock, optsBean);
	}

	
	//======================================================
	//===================== Methods	======================
	//======================================================

	public DeleteOptionsForUnbatched withConsistency(ConsistencyLevel cl) {
		opts.setCL(cl);
		return this;
	}

	/**
	 * DeleteOp.setSubmitOpts throws on null, and each method here passes a newly built
	 * SubmitOptions, so that check never fires from this class.
	 */
	public DeleteOptionsForUnbatched doNow() { opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.NOW)); return this; }
	public DeleteOptionsForUnbatched doAsync() { opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.ASYNC)); return this; }
	public DeleteOptionsForUnbatched doAsync(IExceptionHandler eh) {
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.ASYNC, eh)); return this;
	}
	public DeleteOptionsForUnbatched doBeforeCommit() { 
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.BEFORE_COMMIT)); return this; 
	}
	public DeleteOptionsForUnbatched doAfterCommit() { 
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.AFTER_COMMIT)); return this; 
	}
	public DeleteOptionsForUnbatched doAfterCommit(IExceptionHandler eh) {
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.AFTER_COMMIT, eh)); return this;
	}
}
