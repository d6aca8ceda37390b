/*
 * Holds the read settings for one select query, filled in by SelectOptions and returned from its
 * build(); each field stays null until set, so readers must treat null as not set.
 */
package com.ibm.sterling.afc.cassandra.options.select;

import com.datastax.driver.core.ConsistencyLevel;
import com.ibm.sterling.afc.cassandra.options.Op;

/**
 * Provides options for 'Select' operations.
 */
public class SelectOp implements Op {
	private ConsistencyLevel cl;
	private Integer fetchSize;
	private Boolean disableLargeResultRequestWarning;

	/**
	 * Package-private, so only code in this package, such as SelectOptions.withConsistency, can
	 * change it.
	 */
	void setCl(ConsistencyLevel cl) {
		this.cl = cl;
	}
	public ConsistencyLevel getCl() {
		return cl;
	}
	public void setFetchSize(Integer fetchSize) {
		this.fetchSize = fetchSize;
	}
	public Integer getFetchSize() {
		return fetchSize;
	}
	public void setDisableLargeResultRequestWarning(Boolean bool) {
		this.disableLargeResultRequestWarning = bool;
	}
	public Boolean isDisableLargeResultRequestWarning() {
		return disableLargeResultRequestWarning;
	}
}
