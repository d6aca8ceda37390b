/*
 * Entry builder for deletes that forks into two narrower builders sharing one DeleteOp: picking a
 * consistency level or a submit timing yields a DeleteOptionsForUnbatched, while usingAtomicBatch
 * yields a DeleteOptionsForBatchedAtomic. Because the bean is shared, settings made before the
 * fork, such as usingTimestamp, carry into either branch, and build on any of them returns that
 * bean.
 */
package com.ibm.sterling.afc.cassandra.options.delete;

import com.datastax.driver.core.ConsistencyLevel;
import com.ibm.sterling.afc.cassandra.errorhandling.IExceptionHandler;
import com.ibm.sterling.afc.cassandra.options.JavaDocs;

public class DeleteOptions extends DeleteOptionsCommon<DeleteOptions> 
					implements JavaDocs.When.NOW, JavaDocs.When.ASYNC, JavaDocs.When.BEFORE_COMMIT, JavaDocs.When.AFTER_COMMIT {

	public DeleteOptions(InternalLock bldrLock, DeleteOp optsBean) {
		super(bldrLock, optsBean);
	}
	
	public DeleteOptionsForUnbatched withConsistency(ConsistencyLevel cl) {
		return new DeleteOptionsForUnbatched(bldrLock, opts).withConsistency(cl);
	}
	
	@Override
	public DeleteOptionsForUnbatched execNow() {
		// The anonymous subclass's instance initializer calls doNow on the new builder, so it is
		// returned with NOW already set; the other exec methods and usingAtomicBatch follow the
		// same pattern.
		return new DeleteOptionsForUnbatched(bldrLock, opts) {{ doNow(); }};
	}

	@Override
	public DeleteOptionsForUnbatched execAsync() {
		return new DeleteOptionsForUnbatched(bldrLock, opts) {{ doAsync(); }};
	}

	@Override
	public DeleteOptionsForUnbatched execAsync(IExceptionHandler eh) {
		return new DeleteOptionsForUnbatched(bldrLock, opts) {{ doAsync(eh); }};
	}

	@Override
	public DeleteOptionsForUnbatched execBeforeCommit() {
		return new DeleteOptionsForUnbatched(bldrLock, opts) {{ doBeforeCommit(); }};
	}

	@Override
	public DeleteOptionsForUnbatched execAfterCommit() {
		return new DeleteOptionsForUnbatched(bldrLock, opts) {{ doAfterCommit(); }};
	}

	@Override
	public DeleteOptionsForUnbatched execAfterCommit(IExceptionHandler eh) {
		return new DeleteOptionsForUnbatched(bldrLock, opts) {{ doAfterCommit(eh); }};
	}


	public DeleteOptionsForBatchedAtomic usingAtomicBatch(String batchid) {
		return new DeleteOptionsForBatchedAtomic(bldrLock, opts) {{ usingAtomicBatch(batchid); }};
	}
}
