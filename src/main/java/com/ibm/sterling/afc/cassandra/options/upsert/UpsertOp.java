/*
 * Carries the settings for one insert or update write. The save type is fixed at construction, and
 * the optional timestamp, TTL, consistency, submit timing and batch id are set by the builders in
 * this package. The setters are package-private, so only those builders change the values. Every
 * value except submitOpts stays null until set.
 */
package com.ibm.sterling.afc.cassandra.options.upsert;

import com.datastax.driver.core.ConsistencyLevel;
import com.ibm.sterling.afc.cassandra.options.Op;
import com.ibm.sterling.afc.cassandra.options.SubmitOptions;
import com.pelmevel.yfc.date.YTimestamp;

/**
 * Provides options for 'Insert' and 'Update' operations.
 */
public abstract class UpsertOp implements Op {
	private SaveType saveType;
	private Integer ttl;
	private YTimestamp timestamp;
	private ConsistencyLevel cl;
	/**
	 * Starts as asynchronous submission, so an op built without any exec call still has non-null
	 * submit options; setSubmitOpts rejects null to keep it so.
	 */
	private SubmitOptions submitOpts = new SubmitOptions(SubmitOptions.When.ASYNC);
	String batchid;

	protected UpsertOp(SaveType saveType) {
		this.saveType = saveType;
	}

	void setTimestamp(YTimestamp time) {
		timestamp = time;
	}

	void setTTL(Integer ttl) {
		this.ttl = ttl;
	}

	void setCL(ConsistencyLevel cl) {
		this.cl = cl;
	}

	public YTimestamp getTimestamp() {
		return timestamp;
	}

	public Integer getTTL() {
		return ttl;
	}

	public ConsistencyLevel getCL() {
		return cl;
	}

	public SaveType getSaveType() {
		return saveType;
	}

	void setSubmitOpts(SubmitOptions submitOpts) {
		if(submitOpts == null) {
			throw new NullPointerException();
		}
		this.submitOpts = submitOpts;
	}

	public SubmitOptions getSubmitOpts() {
		return submitOpts;
	}

	void setBatchid(String batchid) {
		this.batchid = batchid;
	}

	public String getBatchid() {
		return this.batchid;
	}
}
