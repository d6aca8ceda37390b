package com.ibm.sterling.afc.services.provider.ivadapter.properties;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * Settings of the remote adapter and its pooled HTTP clients, from the "remoteadapter" group of
 * the platform settings. Periods and timeouts are in seconds.
 */
public class GlobalAdapterProperties {

	private static final String GROUP = "remoteadapter";

	/** Whether RemoteAPI's default constructor takes its client from the trusting manager. */
	public static boolean implicitlyTrustConnection() {
		return Manager.getBooleanProperty(GROUP, "implicitly.trust.connection", false);
	}

	public static int maxConnectionsPerPool() {
		return Manager.getIntProperty(GROUP, "max.connections.per.pool", 20);
	}

	public static int maxConnectionsPerRoute() {
		return Manager.getIntProperty(GROUP, "max.connections.per.route", 10);
	}

	/** Idle time after which a pooled connection is checked before it is leased again. */
	public static int unusedConnectionValidationPeriod() {
		return Manager.getIntProperty(GROUP, "unused.connection.validation.period", 2);
	}

	/** Time to live of a pooled connection. */
	public static int connectionInvalidationPeriod() {
		return Manager.getIntProperty(GROUP, "connection.invalidation.period", 300);
	}

	public static int connectionRetrievalTimeout() {
		return Manager.getIntProperty(GROUP, "connection.retrieval.timeout", 30);
	}

	public static int connectionEstablishmentTimeout() {
		return Manager.getIntProperty(GROUP, "connection.establishment.timeout", 30);
	}

	public static int connectionSocketTimout() {
		return Manager.getIntProperty(GROUP, "connection.socket.timeout", 60);
	}

	/** Idle time after which the purge closes a pooled connection. */
	public static int unusedConnectionTimeoutPeriod() {
		return Manager.getIntProperty(GROUP, "unused.connection.timeout.period", 60);
	}

	/** Time between two purges of stale connections. */
	public static int unusedConnectionPurgePeriod() {
		return Manager.getIntProperty(GROUP, "unused.connection.purge.period", 30);
	}
}
