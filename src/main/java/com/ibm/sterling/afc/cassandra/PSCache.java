/*
 * Empty type; ReflectiveTableAccessor.getPSCache returns null instead of one.
 */
package com.ibm.sterling.afc.cassandra;

public class PSCache {
}
