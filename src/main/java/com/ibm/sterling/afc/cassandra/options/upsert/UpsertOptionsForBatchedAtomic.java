package com.ibm.sterling.afc.cassandra.options.upsert;

import com.ibm.sterling.afc.cassandra.options.Options;

public class UpsertOptionsForBatchedAtomic<OpT extends UpsertOp>
extends UpsertOptionsCommon<UpsertOptionsForBatchedAtomic<OpT>, OpT>
{
	/**
	 * Package-private, so it is created only inside this package.
	 */
	UpsertOptionsForBatchedAtomic(Options.InternalLock bldrLock, OpT optsBean) {
		super(bldrLock, optsBean);
	}

	/**
	* Associates the operation with the atomic batch of the given id.
	*
	* @param batchid
	*/
	public void usingAtomicBatch(String batchid) {
		// Returns void, which ends the chain. The id is stored as given, including null.
		opts.setBatchid(batchid);
	}
}
