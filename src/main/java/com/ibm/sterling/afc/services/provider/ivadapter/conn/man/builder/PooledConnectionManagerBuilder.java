/*
 * Builds a PoolingHttpClientConnectionManager from a socket factory registry, total and per-route
 * connection limits, an inactivity validation period and a connection time to live. The
 * constructor converts both durations to milliseconds, and because the manager takes them as ints,
 * each is capped at Integer.MAX_VALUE. Two static registries, built once at class load, supply the
 * http and https socket factories that RestClientManager passes in.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.conn.man.builder;

import com.ibm.sterling.afc.services.provider.ivadapter.common.creation.Builder;

import java.util.concurrent.TimeUnit;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class PooledConnectionManagerBuilder implements Builder<PoolingHttpClientConnectionManager, RuntimeException> {

	private static final Registry<ConnectionSocketFactory> DEFAULT_REGISTRY;
	private static final Registry<ConnectionSocketFactory> TRUSTING_REGISTRY;
	
	static {
		// Both registries map http to plain sockets and https to the library's default SSL socket
		// factory; TRUSTING_REGISTRY uses this instance.
		final SSLConnectionSocketFactory sslSocketFactory = SSLConnectionSocketFactory.getSocketFactory();
		
		DEFAULT_REGISTRY = RegistryBuilder.<ConnectionSocketFactory>create()
				                          .register("http", PlainConnectionSocketFactory.getSocketFactory())
				                          .register("https", SSLConnectionSocketFactory.getSocketFactory())
				                          .build();
	
		TRUSTING_REGISTRY = RegistryBuilder.<ConnectionSocketFactory>create()
						                   .register("http", PlainConnectionSocketFactory.getSocketFactory())
						                   .register("https", sslSocketFactory)
						                   .build();
	}
	
	private final int maxConnections;
	private final int maxConnectionsPerRoute;
	/**
	 * Held in milliseconds and already capped at Integer.MAX_VALUE.
	 */
	private final int inactiveValidationPeriod;
	/**
	 * The maximum total time that any TCP connection has to exist
	 * before it is re-established.
	 */
	private final long timeToLive;
	private final Registry<ConnectionSocketFactory> socketFactoryRegistry;
	
	public PooledConnectionManagerBuilder(Registry<ConnectionSocketFactory> socketFactoryRegistry,
										  int maxConnections,
										  int maxConnectionsPerRoute,
										  long inactiveValidationPeriod,
										  TimeUnit validationTimeUnit,
										  long timeToLive,
										  TimeUnit timeToLiveTimeUnit) {
		// Converting through TimeUnit.MILLISECONDS accepts any unit, so 5 SECONDS becomes 5000;
		// values too large for a long saturate at Long.MAX_VALUE.
		final long validationMillisecondTime = TimeUnit.MILLISECONDS.convert(inactiveValidationPeriod, validationTimeUnit);
		this.timeToLive = TimeUnit.MILLISECONDS.convert(timeToLive, timeToLiveTimeUnit);
		this.socketFactoryRegistry = socketFactoryRegistry;
		// The manager takes an int, so any value at or above Integer.MAX_VALUE is stored as
		// Integer.MAX_VALUE; negative values pass through unchanged.
		this.inactiveValidationPeriod = validationMillisecondTime < Integer.MAX_VALUE ? (int)validationMillisecondTime : Integer.MAX_VALUE;
		this.maxConnections = maxConnections;
		this.maxConnectionsPerRoute = maxConnectionsPerRoute;
	}
	
	@Override
	public PoolingHttpClientConnectionManager build() {		
		// The three nulls leave the connection factory, scheme port resolver and DNS resolver to
		// the library defaults; the time to live is given in milliseconds, so no pooled connection
		// is reused past that age.
		final PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(this.socketFactoryRegistry,
				                                                                                  null,
				                                                                                  null,
				                                                                                  null,
				                                                                                  getConnectionTTL(),
				                                                                                  TimeUnit.MILLISECONDS);
		// setMaxTotal caps connections across all routes, while the per-route limit caps each
		// route: for example, 20 total and 5 per route lets four routes fill the pool.
		manager.setMaxTotal(getMaxConnections());
		manager.setDefaultMaxPerRoute(getMaxConnectionsPerRoute());
		// A pooled connection idle longer than this many milliseconds is checked before it is
		// leased again.
		manager.setValidateAfterInactivity(getInactiveValidationPeriodMs());
		return manager;
	}
	
	protected Registry<ConnectionSocketFactory> getRegistry() {
		return this.socketFactoryRegistry;
	}
	
	protected int getMaxConnections() {
		return this.maxConnections;
	}
	
	protected int getMaxConnectionsPerRoute() {
		return this.maxConnectionsPerRoute;
	}
	
	protected int getInactiveValidationPeriodMs() {
		return this.inactiveValidationPeriod;
	}
	
	protected int getConnectionTTL() {
		// timeToLive is kept as a long and narrowed only here, capped the same way as the
		// validation period.
		return this.timeToLive < Integer.MAX_VALUE ? (int)this.timeToLive : Integer.MAX_VALUE;
	}
	
	public static Registry<ConnectionSocketFactory> getDefaultRegistry() {
		return DEFAULT_REGISTRY;
	}
	
	public static Registry<ConnectionSocketFactory> getTrustingRegistry() {
		return TRUSTING_REGISTRY;
	}
}
