package com.ibm.sterling.afc.cassandra.options.delete;

import com.datastax.driver.core.ConsistencyLevel;
import com.ibm.sterling.afc.cassandra.options.Op;
import com.ibm.sterling.afc.cassandra.options.SubmitOptions;
import com.pelmevel.yfc.date.YTimestamp;

/**
 * <code>DeleteOp</code> is the destination bean type that is used to put together all information 
 * configured by the consumer of the API through the delete builders.
 * <br><br>
 * The setters are package-private, so the consumer has to use the builder to set values
 * instead of accessing the members directly.
 *
 */
public class DeleteOp implements Op {
	
	private YTimestamp timestamp;
	private ConsistencyLevel cl;
	/**
	 * The default is ASYNC, so a delete built without any exec call is submitted asynchronously.
	 */
	private SubmitOptions submitOpts = new SubmitOptions(SubmitOptions.When.ASYNC);
	
	
	void setTimestamp(YTimestamp time) { timestamp = time; }
	void setCL(ConsistencyLevel cl) { this.cl = cl; }
	
	public YTimestamp getTimestamp() { return timestamp; }
	public ConsistencyLevel getCL() { return cl; }
	
	// submitOpts is never null
	void setSubmitOpts(SubmitOptions submitOpts) {
		// This check enforces the rule that getSubmitOpts() never returns null.
		if (submitOpts == null) throw new NullPointerException();
		this.submitOpts = submitOpts;
	}
	
	public SubmitOptions getSubmitOpts() { return submitOpts; }
	
	
	/**
	 * This is null until usingAtomicBatch is called on the batched builder.
	 */
	String batchid;
	void setBatchid(String batchid) { this.batchid = batchid; }
	public String getBatchid() { return batchid; }
}
