/*
 * Gives static access to the shared Cassandra session, its cluster, metrics and the configured
 * keyspace. Most accessors check CassandraInitializer.useCassandra first, so callers get an
 * IllegalStateException instead of a session when Cassandra is off. The session itself comes from
 * CassandraSessionManager. getInstance hands out a lazily created singleton, but only after
 * confirming both the enable flag and a non-void keyspace name.
 */
package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.Session;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Collection;

@Deprecated
public class PLTCassandraUtil {

    // Observe how the instance is nested in the ConnectionHolder class
    private static final class ConnectionHolder {
        /**
         * Built on first access to the holder class, which the JVM initializes once and
         * thread-safely, so no locking is needed.
         */
        static final PLTCassandraUtil INSTANCE = new PLTCassandraUtil();
    }

    private PLTCassandraUtil() {
    }

    public static PLTCassandraUtil getInstance() {
        if (!CassandraInitializer.useCassandra())
            throw new IllegalStateException("Cassandra session can't be created when cassandra is not enabled");
        if (YFCCommon.isStringVoid(PLTCassandraConfiguration.getDefaultKeyspaceName())) {
            throw new RuntimeException("Please define a Cassandra keyspace in property: keyspace.name");
        }
        // Reached only after both checks pass, so a failing check never creates the instance.
        return ConnectionHolder.INSTANCE;
    }

    protected Object readResolve() {
        // Routes through getInstance so the same enable and keyspace checks apply.
        return getInstance();
    }

    public static int getOpenConnections() {
        // Skips the enable check that the other session accessors make.
        return CassandraSessionManager.getSession().getCluster().getMetrics().getOpenConnections().getValue();
    }

    public static Cluster getCluster() {
        if (!CassandraInitializer.useCassandra()) {
            throw new IllegalStateException("Cassandra ccluster can't be created when cassandra is not enabled");
        }

        return CassandraSessionManager.getSession().getCluster();
    }

    public static Session getSession() {
        if (!CassandraInitializer.useCassandra())
            throw new IllegalStateException("Cassandra session can't be created when cassandra is not enabled");

        return CassandraSessionManager.getSession();
    }

    public static String getKeyspaceName() {
        if (!CassandraInitializer.useCassandra())
            throw new IllegalStateException("Cassandra key space can not be accessed when cassandra is not enabled");

        return PLTCassandraConfiguration.getDefaultKeyspaceName();
    }

    public static boolean isEnabled() {
        return CassandraInitializer.useCassandra();
    }

    public Collection<Host> getAllHosts() {
        return getSession().getCluster().getMetadata().getAllHosts();
    }
}
