/*
 * Holds per-table Cassandra settings (table and keyspace names, default read and write consistency
 * levels, default fetch size and chunk length), all set once by the constructor and exposed only
 * through getters.
 */
package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.ConsistencyLevel;

public class CassandraTableSpecificConfig
{
	private String tableName = null;
	private String keyspace = null;
	private ConsistencyLevel defaultReadConsistencyLevel = null;
	private ConsistencyLevel defaultWriteConsistencyLevel = null;
	private int defaultFetchSize ;
	private int chunkLength;
	
	/**
	 * Stores the arguments as given, with no checks; names and consistency levels may be null, and
	 * both ints are taken unvalidated.
	 */
	public CassandraTableSpecificConfig(String tableName, String keyspace, ConsistencyLevel defaultReadConsistencyLevel,
			ConsistencyLevel defaultWriteConsistencyLevel, int defaultFetchSize,int chunkLength) {
		this.tableName = tableName;
		this.keyspace = keyspace;
		this.defaultReadConsistencyLevel = defaultReadConsistencyLevel;
		this.defaultWriteConsistencyLevel = defaultWriteConsistencyLevel;
		this.defaultFetchSize = defaultFetchSize;
		this.chunkLength = chunkLength;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getKeyspace()
	{
		return keyspace;
	}

	public ConsistencyLevel getDefaultReadConsistencyLevel()
	{
		return defaultReadConsistencyLevel;
	}

	public ConsistencyLevel getDefaultWriteConsistencyLevel()
	{
		return defaultWriteConsistencyLevel;
	}

	public int getDefaultFetchSize()
	{
		return defaultFetchSize;
	}

	public int getChunkLength() {
		return chunkLength;
	}

	
	

}
