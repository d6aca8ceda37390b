/*
 * Holds one process-wide Cassandra Session, created lazily from CassandraInitializer and closed by
 * a runtime shutdown extension. getSession reads the volatile field without locking and enters the
 * synchronized initialize only while it is null; closeCluster clears both fields so a later call
 * builds a new cluster.
 */
package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.util.YFCException;

public class CassandraSessionManager {

	private static Cluster cluster=null;
	private static volatile Session session = null;
	
	static {
		addShutdownHook();
	}
	private CassandraSessionManager(){}
	
	
	public static Session getSession() {
		// When Cassandra is disabled this returns null.
		if( null == session  && CassandraInitializer.useCassandra() ){
			initialize();
		}
		return session;
	}
	
	private static synchronized void initialize() {
		// A thread that waited here finds the session the first one connected.
		if(null != session) return;
		if(null == cluster) {
			// If an earlier connect failed, the cluster built then is reused.
			cluster = Cluster.buildFrom(CassandraInitializer.getInstance());
		}
		session = cluster.connect();
	}
	
	public static synchronized void closeCluster(){
		if( cluster != null && ! cluster.isClosed()){
			cluster.close();
			cluster = null;
			session = null;			
		}
	}
	
	private static void addShutdownHook(){
		try{
    		YCPExtensionPointRegistry.getInstance().registerExtension("RuntimeShutdownEP", new YCPExtension(){
        		@Override
        		public void contribute(YFSContext oEnv, String extensionPoint, Object context) {
        			closeCluster();
        		}});
    	}catch(Exception e){
    		throw new YFCException("Cassandra shutdown hook registration failed:"+e.getMessage());
    	}
	}
}
