package com.ibm.sterling.afc.cassandra.options.select;

import com.datastax.driver.core.ConsistencyLevel;
import com.ibm.sterling.afc.cassandra.options.Options;

/**
 * Builder for SelectOp. It edits the bean passed in and does not copy it.
 */
public class SelectOptions extends Options<SelectOp> {
	private SelectOp opts;
	public SelectOptions(Options.InternalLock bldrlock, SelectOp so) {
		super(bldrlock);
		opts = so;
	}

	/**
	* Allows setting the consistency on a select operation.
	*
	* @param cl
	* @return
	*/
	public SelectOptions withConsistency(ConsistencyLevel cl) {
		// Each with* call mutates the shared SelectOp and returns this, so calls chain and later
		// calls overwrite earlier ones.
		opts.setCl(cl);
		return this;
	}

	/**
	 * Sets the row fetch-size for underlying cursor retrieval.
	 *
	 * @param size
	 * @return
	 */
	public SelectOptions withFetchSize(int size) {
		opts.setFetchSize(size);
		return this;
	}

	/**
	* Turns off large-result-set request warnings for this query.
	*
	* @return
	*/
	public SelectOptions disableLargeResultRequestWarning() {
		// There is no way to set this back to false. If this is never called, the field stays
		// null.
		opts.setDisableLargeResultRequestWarning(true);
		return this;
	}

	@Override
	public SelectOp build() {
		// Returns the same bean, so later calls on this builder still change it.
		return opts;
	}
}
