/*
 * Hands out Apache HttpClient instances that share one pooled connection manager per enum
 * constant, along with common timeouts. Each constant builds its pool from
 * GlobalAdapterProperties, starts a background purge of expired and idle connections, and records
 * every client it creates. A JVM shutdown hook stops each purge, closes the recorded clients,
 * shuts down each pool, and then throws one exception that gathers any close failures.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.conn.man;

import com.ibm.sterling.afc.services.provider.ivadapter.conn.man.builder.PooledConnectionManagerBuilder;
import com.ibm.sterling.afc.services.provider.ivadapter.process.ConcurrentPeriodicProcess;
import com.ibm.sterling.afc.services.provider.ivadapter.process.DelayedPeriodicProcess;
import com.ibm.sterling.afc.services.provider.ivadapter.properties.GlobalAdapterProperties;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public enum RestClientManager {

	/**
	 * Each constant builds its own pool, purge process and client set when the enum is
	 * initialised; the two constants differ only in the registry passed.
	 */
	DEFAULT(PooledConnectionManagerBuilder.getDefaultRegistry()),
	TRUSTING(PooledConnectionManagerBuilder.getTrustingRegistry());

	
	static {
		// Enum constants are created before this static block runs, so the hook sees both fully
		// built.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
			
				final Collection<Exception> clientClosureExceptions = new ArrayList<>();
				
				for (RestClientManager clientMan : values()) {
					// Stop purging before the clients and the shared manager are closed.
					clientMan.getUpkeepProcess().stop();
					
					// Closing each client separately and collecting its IOException lets the
					// remaining clients and the pool still close when one close fails; the loop
					// walks a copy rather than the shared set.
					for (CloseableHttpClient client : new ArrayList<>(clientMan.getActiveClients())) {
						try {
							client.close();
						} catch (IOException e) {
							clientClosureExceptions.add(e);
						}
					}
					
					// Clients are built with a shared manager, so closing them leaves the pool
					// open; it is shut down here instead.
					clientMan.getUnderlyingManager().shutdown();
				}
				
				// Thrown only after every constant has been processed, so the failures are
				// reported together and no cleanup is skipped.
				if (clientClosureExceptions.size() > 0) {
					throw new RestClientShutdownException(clientClosureExceptions);
				}
			}
		}, "Rest Client Shutdown Handler"));
	}
	
	private final HttpClientConnectionManager sharedClientManager;
	private final RequestConfig commonRequestConfig;
	private final Collection<CloseableHttpClient> activeClients;
	private final ConcurrentPeriodicProcess upkeepProcess;
	
	RestClientManager(Registry<ConnectionSocketFactory> registry) {
		// The validation and time-to-live periods are given in seconds; the builder converts them
		// to milliseconds.
		this.sharedClientManager = new PooledConnectionManagerBuilder(registry,
				                                              	 GlobalAdapterProperties.maxConnectionsPerPool(),
				                                              	 GlobalAdapterProperties.maxConnectionsPerRoute(),
				                                              	 GlobalAdapterProperties.unusedConnectionValidationPeriod(),
				                                              	 TimeUnit.SECONDS,
				                                              	 GlobalAdapterProperties.connectionInvalidationPeriod(),
				                                              	 TimeUnit.SECONDS).build();
		// Every client from getClient gets these timeouts; each property is in seconds and is
		// converted to int milliseconds.
		this.commonRequestConfig = RequestConfig.custom()
								   .setConnectionRequestTimeout(getSecondsToMilliseconds(GlobalAdapterProperties.connectionRetrievalTimeout()))
								   .setConnectTimeout(getSecondsToMilliseconds(GlobalAdapterProperties.connectionEstablishmentTimeout()))
								   .setSocketTimeout(getSecondsToMilliseconds(GlobalAdapterProperties.connectionSocketTimout()))
								   .build();
		// Synchronized because getClient may run on many threads at once, while the shutdown hook
		// copies this set. The set holds its clients weakly, so one the application drops is not kept.
		this.activeClients = Collections.synchronizedCollection(Collections.newSetFromMap(new WeakHashMap<CloseableHttpClient, Boolean>()));
		// The purge task closes connections idle longer than unusedConnectionTimeoutPeriod seconds
		// and is wrapped with unusedConnectionPurgePeriod seconds as its period.
		this.upkeepProcess = new ConcurrentPeriodicProcess(new DelayedPeriodicProcess(new PurgeStaleConnections(this.sharedClientManager,
																  				 				  		 	  				GlobalAdapterProperties.unusedConnectionTimeoutPeriod(),
																  				 				  		 	  				TimeUnit.SECONDS),
																  	 	   	   	   	   	   	 	 		 false,
																  	 	   	   	   	   	   	 	 		 GlobalAdapterProperties.unusedConnectionPurgePeriod(),
																  	 	   	   	   	   	   	 	 		 TimeUnit.SECONDS),
																  "Purging Stale Connections",
																  true);
		this.upkeepProcess.start();
	}
	
	public CloseableHttpClient getClient() {
		// setConnectionManagerShared(true) keeps one client's close from shutting down the pool
		// the other clients use; each call builds a new client.
		final CloseableHttpClient client =  HttpClients.custom()
					            					   .setDefaultRequestConfig(this.commonRequestConfig)
					            					   .setConnectionManager(getUnderlyingManager())
					            					   .setConnectionManagerShared(true)
					            					   .build();
		// Kept so the shutdown hook can close it while the application still holds it.
		getActiveClients().add(client);
		return client;
	}
	
	protected HttpClientConnectionManager getUnderlyingManager() {
		return this.sharedClientManager;
	}
	
	protected Collection<CloseableHttpClient> getActiveClients() {
		return this.activeClients;
	}
	
	protected ConcurrentPeriodicProcess getUpkeepProcess() {
		return this.upkeepProcess;
	}
	
	/**
	 * Clamps instead of overflowing an int: 30 seconds gives 30000, while 3,000,000 seconds gives
	 * 3,000,000,000 ms, which is above Integer.MAX_VALUE, so 2,147,483,647 is returned.
	 */
	private int getSecondsToMilliseconds(int seconds) {
		final long millis = TimeUnit.MILLISECONDS.convert(seconds, TimeUnit.SECONDS);
		return millis < Integer.MAX_VALUE ? (int)millis : Integer.MAX_VALUE;
	}
	
	/**
	 * First closes pooled connections whose time to live has passed, then closes those idle longer
	 * than the given timeout.
	 */
	protected static class PurgeStaleConnections implements Runnable {
	
		private final HttpClientConnectionManager connectionManager;
		private final long idleTimeout;
		private final TimeUnit timeUnit;
		
		public PurgeStaleConnections(HttpClientConnectionManager connectionManager, long idleTimeout, TimeUnit timeUnit) {
			this.connectionManager = connectionManager;
			this.idleTimeout = idleTimeout;
			this.timeUnit = timeUnit;
		}
		
		@Override
		public void run() {
			getConnectionManager().closeExpiredConnections();
			getConnectionManager().closeIdleConnections(getIdleTimeout(), getTimeUnit());		
		}
		
		protected HttpClientConnectionManager getConnectionManager() {
			return this.connectionManager;
		}
		
		protected long getIdleTimeout() {
			return this.idleTimeout;
		}
		
		protected TimeUnit getTimeUnit() {
			return this.timeUnit;
		}
	}
	
	/**
	 * Gathers the IOExceptions from client closing in the shutdown hook into one unchecked
	 * exception.
	 */
	protected static class RestClientShutdownException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		
		private final Collection<Exception> causes;
		
		public RestClientShutdownException(Collection<Exception> causes) {
			this.causes = causes;
		}
		
		@Override
		public String getMessage() {
			// The message gives the number of causes, then each cause's message numbered from 1
			// and followed by a newline.
			int index = 0;
			final StringBuilder builder = new StringBuilder();
			builder.append("Rest Client Shutdown Failed With: ").append(getCauses().size()).append(" Exceptions");
			for (Exception cause : getCauses()) {
				index++;
				builder.append(index).append(") ").append(cause.getMessage()).append("\n");
			}
			return builder.toString();
		}
		
		/**
		 * Prints each cause's own stack trace in turn instead of this exception's.
		 */
		@Override
		public void printStackTrace(PrintStream s) {
			for (Exception cause : getCauses()) {
				cause.printStackTrace(s);
			}
		}
		
		protected Collection<Exception> getCauses() {
			return this.causes;
		}
	}
}
