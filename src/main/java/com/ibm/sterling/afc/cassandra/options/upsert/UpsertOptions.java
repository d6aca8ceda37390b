/*
 * Entry builder for insert and update options. Each exec or consistency call returns a new
 * UpsertOptionsForUnbatched, and usingAtomicBatch returns an UpsertOptionsForBatchedAtomic, so
 * after the first such call only the chosen branch's methods can be chained. Every new builder
 * gets the same lock and the same op bean, so settings made on any of them land in the object that
 * build() returns.
 */
package com.ibm.sterling.afc.cassandra.options.upsert;

import com.datastax.driver.core.ConsistencyLevel;
import com.ibm.sterling.afc.cassandra.errorhandling.IExceptionHandler;
import com.ibm.sterling.afc.cassandra.options.JavaDocs;
import com.ibm.sterling.afc.cassandra.options.Options;

/**
* Provide options for insert and update operations.
*/
public class UpsertOptions<OpT extends UpsertOp>
 extends UpsertOptionsCommon<UpsertOptions<OpT>, OpT>
implements JavaDocs.When.NOW, JavaDocs.When.ASYNC, JavaDocs.When.BEFORE_COMMIT, JavaDocs.When.AFTER_COMMIT
{
	public UpsertOptions(Options.InternalLock bldrLock, OpT optsBean) {
		super(bldrLock, optsBean);
	}

	/**
	 * Allows setting the consistency on the write operation.
	 * @param cl
	 * @return
	 */
	public UpsertOptionsForUnbatched<OpT> withConsistency(ConsistencyLevel cl) {
		return new UpsertOptionsForUnbatched<OpT>(bldrLock, opts).withConsistency(cl);
	}

	public UpsertOptionsForUnbatched<OpT> execNow() {
		// The anonymous subclass's instance initializer runs the chosen timing call once during
		// construction, replacing the default ASYNC submit options on the shared bean before the
		// builder is returned.
		return new UpsertOptionsForUnbatched<OpT>(bldrLock, opts){ { doNow(); } };
	}

	public UpsertOptionsForUnbatched<OpT> execAsync() {
		return new UpsertOptionsForUnbatched<OpT>(bldrLock, opts){ {doAsync();} };
	}

	public UpsertOptionsForUnbatched<OpT> execAsync(final IExceptionHandler eh) {
		return new UpsertOptionsForUnbatched<OpT>(bldrLock, opts){ {doAsync(eh); } };
	}

	public UpsertOptionsForUnbatched<OpT> execBeforeCommit() {
		return new UpsertOptionsForUnbatched<OpT>(bldrLock, opts){ {doBeforeCommit();} };
	}

	public UpsertOptionsForUnbatched<OpT> execAfterCommit() {
		return new UpsertOptionsForUnbatched<OpT>(bldrLock, opts){ {doAfterCommit();} };
	}

	public UpsertOptionsForUnbatched<OpT> execAfterCommit(final IExceptionHandler eh) {
		return new UpsertOptionsForUnbatched<OpT>(bldrLock, opts){ {doAfterCommit(eh); } };
	}

	public UpsertOptionsForBatchedAtomic<OpT> usingAtomicBatch(final String batchid) {
		return new UpsertOptionsForBatchedAtomic<OpT>(bldrLock, opts){ {usingAtomicBatch(batchid); } };
	}
}
