/*
 * Marks an UpsertOp as NEW (InsertOp) or UPDATED (UpdateOp).
 */
package com.ibm.sterling.afc.cassandra.options.upsert;

public enum SaveType {
	NEW, UPDATED;
}
