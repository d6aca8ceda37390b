/*
 * Upsert options bean whose save type is fixed to SaveType.UPDATED.
 */
package com.ibm.sterling.afc.cassandra.options.upsert;

public class UpdateOp extends UpsertOp {
	public UpdateOp() {
		super(SaveType.UPDATED);
	}
}
