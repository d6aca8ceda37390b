/*
 * Delete builder for the atomic-batch path; its one own setting writes the batch id into the
 * shared DeleteOp.
 */
package com.ibm.sterling.afc.cassandra.options.delete;

public class DeleteOptionsForBatchedAtomic extends DeleteOptionsCommon<DeleteOptionsForBatchedAtomic> {

	DeleteOptionsForBatchedAtomic(InternalLock bldrLock, DeleteOp optsBean) {
		super(bldrLock, optsBean);
	}

	public void usingAtomicBatch(String batchid) {
		opts.setBatchid(batchid);
		
	}
}
