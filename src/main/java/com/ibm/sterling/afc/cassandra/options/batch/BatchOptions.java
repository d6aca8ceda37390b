/*
 * Builds a BatchOp through chained calls: each setter writes straight into one BatchOp bean and
 * returns this, so the last exec call wins and build hands back that same bean.
 */
package com.ibm.sterling.afc.cassandra.options.batch;

import com.datastax.driver.core.ConsistencyLevel;
import com.ibm.sterling.afc.cassandra.errorhandling.IExceptionHandler;
import com.ibm.sterling.afc.cassandra.options.JavaDocs;
import com.ibm.sterling.afc.cassandra.options.Options;
import com.ibm.sterling.afc.cassandra.options.SubmitOptions;
import com.pelmevel.yfc.date.YTimestamp;

public class BatchOptions extends Options<BatchOp> implements JavaDocs.When.BEFORE_COMMIT, JavaDocs.When.AFTER_COMMIT {

	/**
	 * Created along with the builder, so every build call returns this instance and later setter
	 * calls still change it.
	 */
	private BatchOp opts = new BatchOp();
	public BatchOptions(InternalLock bldrLock) {
		super(bldrLock);
	}

	@Override
	public BatchOp build() {
		return opts;
	}
	
	/**
	 * The timestamp is stored as given, so passing null clears an earlier value.
	 */
	public BatchOptions usingTimestamp(YTimestamp ts) {
		opts.setTimestamp(ts);
		return this;
	}

	@Override
	public BatchOptions execBeforeCommit() {
		// Replaces any earlier submit setting, which also drops a handler set through
		// execAfterCommit(eh).
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.BEFORE_COMMIT));
		return this;
	}

	@Override
	public BatchOptions execAfterCommit() {
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.AFTER_COMMIT));
		return this;
	}

	@Override
	public BatchOptions execAfterCommit(IExceptionHandler eh) {
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.AFTER_COMMIT, eh));
		return this;
	}

	
	// manually.  allows consumer to build, and submit at a later time
	public BatchOptions execManually() {
		opts.setSubmitOpts(new SubmitOptions(SubmitOptions.When.MANUALLY));
		return this;
	}

	
	/**
	 * The level is stored as given, and no default is applied here.
	 */
	public BatchOptions withConsistency(ConsistencyLevel cl) {
		opts.setCl(cl);
		return this;
	}
}
