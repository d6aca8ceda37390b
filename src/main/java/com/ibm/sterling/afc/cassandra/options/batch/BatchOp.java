/*
 * Holds the batch settings (timestamp, consistency level and submit timing), filled only by
 * BatchOptions through package-private setters and read by callers through the getters.
 */
package com.ibm.sterling.afc.cassandra.options.batch;

import com.datastax.driver.core.ConsistencyLevel;
import com.ibm.sterling.afc.cassandra.options.Op;
import com.ibm.sterling.afc.cassandra.options.SubmitOptions;
import com.pelmevel.yfc.date.YTimestamp;

public class BatchOp implements Op {
	
	private YTimestamp timestamp;
	private ConsistencyLevel cl;

	/**
	 * Defaults to AFTER_COMMIT with no exception handler when no exec method is called on the
	 * builder.
	 */
	private SubmitOptions submitOpts = new SubmitOptions(SubmitOptions.When.AFTER_COMMIT);
	
	void setTimestamp(YTimestamp timestamp) { this.timestamp = timestamp; }
	void setCl(ConsistencyLevel cl) { this.cl = cl; }
	void setSubmitOpts(SubmitOptions submitOpts) { this.submitOpts = submitOpts; }
	
	public YTimestamp getTimestamp() { return timestamp; }
	public ConsistencyLevel getCl() { return cl; }
	public SubmitOptions getSubmitOpts() { return submitOpts; }
}
