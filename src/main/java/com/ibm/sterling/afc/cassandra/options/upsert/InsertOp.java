/*
 * Upsert options bean whose save type is fixed to SaveType.NEW.
 */
package com.ibm.sterling.afc.cassandra.options.upsert;

public class InsertOp extends UpsertOp {
	public InsertOp() {
		super(SaveType.NEW);
	}
}
