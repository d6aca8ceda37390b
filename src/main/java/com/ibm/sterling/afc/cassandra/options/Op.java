package com.ibm.sterling.afc.cassandra.options;

/**
 * <code>Op</code>
 * Root type of all "Options Beans".
 * 
 * <p>Subtypes are beans whose values are set through the respective Options classes
 * (UpsertOptions, SelectOptions, etc.) that extend the Options base class.<br>
 * Instances of these beans are designed to be used/inspected by the common code paths. <br>
 * Hence, this package represents a common boundary between multiple, public-facing APIs (UpsertOptions) 
 * and the common internal code.
 * 
 *
 */
public interface Op {}
