/*
 * Reads Cassandra client settings from the "afccassandra" property namespace through Manager and
 * exposes them through static getters. The global values are static field initializers, so each is
 * read once, with its default, when the class is first initialized. The per-table methods read
 * "<table>.<suffix>" keys on every call and fall back to those global values.
 * createTableSpecificConfigForTable gathers the per-table results into one
 * CassandraTableSpecificConfig. If a consistency-level or compression value is not an exact enum
 * constant name, valueOf throws during static initialization, and the class fails to load.
 */
package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.ConsistencyLevel;
import com.datastax.driver.core.ProtocolOptions;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Class to manage configuration with Cassandra. 
 * Values are read from the "afccassandra" property namespace.
 */
public class PLTCassandraConfiguration {
	private final static YFCLogCategory cat = YFCLogCategory.instance(PLTCassandraConfiguration.class);
	//Some helpful constants
	public static final int MAX_TTL = 630720000; //20 years, in seconds
	
	//Basic connectivity properties
	private final static String defaultKeyspaceName = 
			getStringProperty("default.keyspace.name", "Test Cluster");
	private final static int maxConnPerHost = 
			getIntProperty("maxconnperhost.number", 1);
	private final static int coreConnPerHost = 
			getIntProperty("coreconnperhost.number", 1);
	private static final boolean passwordAuthenticate = 
	        getBooleanProperty("password.authenticate", false);
	/**
	 * The credentials and the store paths and passwords have no default, so whatever Manager
	 * returns for an absent key is passed through unchanged by the getters.
	 */
	private static final String userName = 
	        getProperty("username");
	private static final String password = 
	        getProperty("password");
	
	// SSL properties
	private static final boolean sslEnabled = 
	        getBooleanProperty("sslenabled", false);
	private static final String sslProtocol = 
	        getStringProperty("sslprotocol", "TLSv1.2");
	private static final String ciphers =
	        getStringProperty("ciphers", "TLS_RSA_WITH_AES_128_CBC_SHA");
	private static final String trustStoreType =
	        getStringProperty("truststoretype", "JKS");
	private static final String trustStore =
	        getProperty("truststore");
	private static final String trustStorePassword =
	        getProperty("truststorepassword");
	private static final String trustManagerAlgorithm =
	        getStringProperty("trustmanageralgorithm", "IbmX509");
	private static final String keyStoreType =
	        getStringProperty("keystoretype", "JKS");
	private static final String keyStore =
	        getProperty("keystore");
	private static final String keyStorePassword =
	        getProperty("keystorepassword");
	private static final String keyManagerAlgorithm =
	        getStringProperty("keymanageralgorithm", "IbmX509");
	/** when enabled, the server is not validated and verified against the supplied trust store. */
	private static final boolean bDisableTrustStore =
            getBooleanProperty("disabletruststore", false);
    /** when enabled, none of the keystores are needed to connect. */
    private static final boolean bDisableKeyStore =
            getBooleanProperty("disablekeystore", false);
    /** when enabled, doesn't use trust store information but instead trusts certs in the system truststore */
    private static final boolean bTrustToSystemCerts =
            getBooleanProperty("trusttosystemcertificates", false);
    
	//Consistency-level properties
	private final static ConsistencyLevel defaultReadConsistencyLevel = ConsistencyLevel.valueOf(
			getStringProperty("default.read.consistency", "LOCAL_QUORUM"));
	/**
	 * ConsistencyLevel.valueOf needs the exact constant name, such as "LOCAL_QUORUM". A value like
	 * "quorum" throws IllegalArgumentException, which surfaces as an ExceptionInInitializerError
	 * when the class first loads.
	 */
	private final static ConsistencyLevel defaultWriteConsistencyLevel = ConsistencyLevel.valueOf(
			getStringProperty("default.write.consistency", "LOCAL_QUORUM"));
	
	//Load-balancing properties
	private final static String urlList = 
			getStringProperty("cluster.contactpoint.urls", "127.0.0.1:9042");
	private final static String dataCenter = 
			getStringProperty("localdatacenter.name", "");
	
	//Socket properties
	private final static int socketReadTimeout =
			getIntProperty("socket.read.timeout.ms", 60000);
	
	private static final int jmxPort =
            getIntProperty("jmxPort", 7199);
	    
	private static final String jmxHost =
	            getStringProperty("jmxHost","127.0.0.1");
	
	private static final int defaultFetchSize=
			getIntProperty("default.fetchsize",1000);
	
	/**
	 * The default is "LZ4". Any other value must name a ProtocolOptions.Compression constant
	 * exactly, or valueOf fails class initialization, as with the consistency levels.
	 */
	private final static ProtocolOptions.Compression compression = 
			ProtocolOptions.Compression.valueOf(getStringProperty("compression",
					"LZ4"));
	
	/**
	 * This is the global chunk length in KB. getChunkLengthForTable falls back to it when a table
	 * has no "<table>.chunk.length.kb" key.
	 */
	private static int chunkLengthKB=getIntProperty("default.chunk.length.kb", 64);
	
	private static final String clusterName =
	        getStringProperty("cluster.name","Test Cluster");
	 
	//Connection Pool Properties
	private static final int heartbeatIntervalSecs=
	  getIntProperty("pool.heartbeat.interval.sec", 100);

    private static final int idleConnTimeoutSecs=
      getIntProperty("pool.idleconn.timeout.sec", 120);
    
    /**
     * The default is 16*1024 = 16384 concurrent requests per connection to hosts in the local data
     * center.
     */
    private static final int maxReqPerConnectionLocal=
      getIntProperty("pool.maxreqperconn.local", 16*1024);
    
    /**
     * The default is 1*1000 = 1000 requests per connection for remote hosts, far below the local
     * limit.
     */
    private static final int maxReqPerConnectionRemote=
       getIntProperty("pool.maxreqperconn.remote", 1*1000);
    
    /**
     * The default evaluates to 25600/2 = 12800 for local hosts.
     */
    private static final int newConnThresholdLocal=
      getIntProperty("pool.newconn.threshold.local", 25600/2);
  
    /**
     * Integer division makes the default 1*1000*100/128 = 100000/128 = 781, with the fraction .25
     * dropped.
     */
    private static final int newConnThresholdRemote=
      getIntProperty("pool.newconn.threshold.remote", 1*1000*100/128);
    
    /**
     * Both this pool timeout and the socket connect timeout default to 5*1000 = 5000 ms.
     */
    private static final int poolTimeoutMS=
      getIntProperty("pool.newconn.timeout.ms", 5*1000);
    
    private static final int socketConnTimeoutMS=
      getIntProperty("socket.connect.timeout.ms", 5*1000);

	/**
	 * This master switch reads the "enabled" key and is off unless set. Its accessor is protected,
	 * and the constructor is private, so only code in this package can query it.
	 */
	private static final boolean tryUsingCassandra = 
			getBooleanProperty("enabled", false);

	/**
	 * The private constructor blocks instantiation; all state and behaviour are static.
	 */
	private PLTCassandraConfiguration(){

	}

	public static int getMaxConnPerHost(){
		return maxConnPerHost;
	}
	
	public static int getCoreConnPerHost(){
		return coreConnPerHost;
	}

	public static String getUrlList() { return urlList; }

	public static String getDefaultKeyspaceName() {
		return defaultKeyspaceName;
	}

	/**
	 * This returns the flag read at class load, so changing the property afterwards has no effect
	 * here.
	 */
	protected static boolean tryUsingCassandra() { return tryUsingCassandra;  };

	public static ConsistencyLevel getDefaultReadConsistencyLevel() { return defaultReadConsistencyLevel; }

	public static ConsistencyLevel getDefaultWriteConsistencyLevel() { return defaultWriteConsistencyLevel; }

	public static String getDataCenter() { return dataCenter; }
        
	public static boolean isSSLEnabled() { return sslEnabled; }
	
	public static String getSSLProtocol() { return sslProtocol; }
	
	public static String getCiphersCSVList() { return ciphers; }
	
	public static boolean isTrustStoreDisabled() { return bDisableTrustStore; }
	
	public static boolean isKeyStoreDisabled() { return bDisableKeyStore; }
	
	public static boolean isSystemCertsTrusted() { return bTrustToSystemCerts; }
	
	public static String getTrustStoreType() { return trustStoreType; }
	
	public static String getTrustStore() { return trustStore; }
	
	public static String getTrustStorePassword() { return trustStorePassword; }
	
	public static String getTrustManagerAlgorithm() { return trustManagerAlgorithm; }
	
	public static String getKeyStoreType() { return keyStoreType; }
	
	public static String getKeyStore() { return keyStore; }
	
	public static String getKeyStorePassword() { return keyStorePassword; }
	
	public static String getKeyManagerAlgorithm() { return keyManagerAlgorithm; }

	public static boolean isPasswordAuthenticate() { return passwordAuthenticate; }
	
	public static String getUsername() { return userName; }
	
	public static String getPassword() { return password; }

	public static int getSocketReadTimeout() { return socketReadTimeout; }
	
	public static int getjmxPort(){
	    return jmxPort;
	}
	
  public static String getjmxHost(){
      return jmxHost;
  }
		
	public static int getDefaultFetchSize(){
	  return defaultFetchSize;
	}

  public static ProtocolOptions.Compression getCompressionValue() {
    return compression;
  }

  public static int getHeartbeatIntervalSecs() {
    return heartbeatIntervalSecs;
  }

  public static int getIdleConnectionTimeoutSecs() {
    return idleConnTimeoutSecs;
  }

  public static int getMaxRequestsPerConnectionLocal() {
    return maxReqPerConnectionLocal;
  }
  
  public static int getMaxRequestsPerConnectionRemote() {
    return maxReqPerConnectionRemote;
  }
  
  public static int getNewConnectionThresholdLocal() {
    return newConnThresholdLocal;
  }

  public static int getNewConnectionThresholdRemote() {
    return newConnThresholdRemote;
  }
  
  public static int getPoolTimeoutMS() {
    return poolTimeoutMS;
  }

  public static int getSocketConnectTimeoutMS() {
    return socketConnTimeoutMS;
  }

	public static int getChunkLengthKB(){
	  return chunkLengthKB;
	}
	
	public static String getClusterName(){
	    return clusterName;
	}

	/**
	 * Every property helper fixes the namespace to "afccassandra", so callers pass only the key
	 * suffix. The static initializers above depend on these helpers.
	 */
	public static int getIntProperty(String name,int defaultValue){
		return Manager.getIntProperty("afccassandra", name, defaultValue);
	}
	public static String getStringProperty(String name,String defaultValue){
		return Manager.getStringProperty("afccassandra", name, defaultValue);
	}
	public static boolean getBooleanProperty(String name,boolean defaultValue){
		return Manager.getBooleanProperty("afccassandra", name, defaultValue);
	}
	/**
	 * Unlike the typed helpers, this takes no default. The per-table consistency lookups use it so
	 * they can detect an absent value themselves.
	 */
	public static String getProperty(String name){
		return Manager.getProperty("afccassandra", name);
	}

	/**
	 * For tableName "orders" this reads "orders.keyspace.name". When that key is unset, the
	 * fallback is the global default keyspace, which itself defaults to "Test Cluster".
	 */
	public static String getKeyspaceForTable(String tableName){
		return getStringProperty(tableName + ".keyspace.name", getDefaultKeyspaceName());
	}

	public static ConsistencyLevel getReadConsistencyLevelForTable(String tableName){
		// The key is read fresh on each call and is not cached.
		String cl = getProperty(tableName + ".read.consistency");
		// A void value (as judged by YFCCommon.isStringVoid) yields the global read level. Any
		// other value must be an exact ConsistencyLevel name, or valueOf throws
		// IllegalArgumentException to the caller.
		return YFCCommon.isStringVoid(cl) ? getDefaultReadConsistencyLevel() : ConsistencyLevel.valueOf(cl);
	}

	public static ConsistencyLevel getWriteConsistencyLevelForTable(String tableName){
		String cl = getProperty(tableName + ".write.consistency");
		// This follows the same rule for writes: a void value means the global write level, and an
		// unknown name throws.
		return YFCCommon.isStringVoid(cl) ? getDefaultWriteConsistencyLevel() : ConsistencyLevel.valueOf(cl);
	}
	
	public static int getFetchSizeForTable(String tableName){
	  // For "orders" this reads "orders.fetchsize" and falls back to the global fetch size, which
	  // defaults to 1000.
	  return getIntProperty(tableName + ".fetchsize",getDefaultFetchSize());
	}
	
	public static int getChunkLengthForTable(String tableName){
	  // This reads "<table>.chunk.length.kb" and falls back to the global value, 64 by default.
	  return getIntProperty(tableName + ".chunk.length.kb",getChunkLengthKB());
	}
	
	public static CassandraTableSpecificConfig createTableSpecificConfigForTable(String tableName){
		// Each argument comes from a separate lookup, so every call re-reads five properties for
		// the table. A bad consistency name for the table aborts creation with an exception.
		return new CassandraTableSpecificConfig(tableName, getKeyspaceForTable(tableName),
				getReadConsistencyLevelForTable(tableName), getWriteConsistencyLevelForTable(tableName),getFetchSizeForTable(tableName),
				getChunkLengthForTable(tableName)
				);
	}
}
