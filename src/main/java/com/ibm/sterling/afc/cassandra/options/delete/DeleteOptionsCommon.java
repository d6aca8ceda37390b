/*
 * Shared base for delete builders: it keeps the DeleteOp bean and the lock so subclasses can pass
 * both on to the next builder, and it provides usingTimestamp and build over that bean.
 */
package com.ibm.sterling.afc.cassandra.options.delete;

import com.ibm.sterling.afc.cassandra.options.Options;
import com.pelmevel.yfc.date.YTimestamp;

/**
 * All common public methods for "Delete" builder subtypes.
 *
 */

public abstract class DeleteOptionsCommon<BuilderT> extends Options<DeleteOp> {
	protected DeleteOp opts;
	protected InternalLock bldrLock;

	public DeleteOptionsCommon(InternalLock bldrLock, DeleteOp optsBean) {
		super(bldrLock);
		this.bldrLock = bldrLock;
		opts = optsBean;
	}
	
	
	//======================================================
	//===================== Methods	======================
	//======================================================
	
	public BuilderT usingTimestamp(YTimestamp time) {
		opts.setTimestamp(time);
		// Unchecked cast, correct only while each subclass passes its own type as BuilderT.
		return (BuilderT) this;
	}
	
	
	@Override
	public DeleteOp build() {
		return opts;
	}
}
