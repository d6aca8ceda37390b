/*
 * Builds the Cassandra driver's cluster setup from PLTCassandraConfiguration values. Contact
 * points and the SSL cipher list are parsed once during class initialization, and useCassandra is
 * true only when Cassandra is switched on and at least one host:port was parsed. When the driver
 * calls getConfiguration, it assembles the policies, pooling, protocol (SSL context and
 * authentication), socket and query options, then registers four custom codecs on the resulting
 * registry. The SSL path takes its trust and key managers from explicit store files, the JVM
 * system trust store or the JSSE defaults, depending on configuration flags.
 */
package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.AuthProvider;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Configuration;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.HostDistance;
import com.datastax.driver.core.JdkSSLOptions;
import com.datastax.driver.core.PlainTextAuthProvider;
import com.datastax.driver.core.PoolingOptions;
import com.datastax.driver.core.ProtocolOptions;
import com.datastax.driver.core.QueryOptions;
import com.datastax.driver.core.SSLOptions;
import com.datastax.driver.core.SocketOptions;
import com.datastax.driver.core.policies.ConstantReconnectionPolicy;
import com.datastax.driver.core.policies.DCAwareRoundRobinPolicy;
import com.datastax.driver.core.policies.DowngradingConsistencyRetryPolicy;
import com.datastax.driver.core.policies.LoadBalancingPolicy;
import com.datastax.driver.core.policies.LoggingRetryPolicy;
import com.datastax.driver.core.policies.Policies;
import com.datastax.driver.core.policies.TokenAwarePolicy;
import com.ibm.sterling.afc.cassandra.codecs.TimestampToYDateCodec;
import com.ibm.sterling.afc.cassandra.codecs.YDateCodec;
import com.ibm.sterling.afc.cassandra.codecs.YTimeCodec;
import com.ibm.sterling.afc.cassandra.codecs.YTimestampCodec;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * One stateless instance is handed to Cluster.buildFrom; all real state lives in the static fields
 * below.
 */
public class CassandraInitializer implements Cluster.Initializer {

	private static final CassandraInitializer INSTANCE = new CassandraInitializer();
	/**
	 * Declared before cassandraServers because static fields initialize in text order and
	 * getCassandraServers logs through cat; placed later, cat would still be null while the
	 * addresses are parsed.
	 */
	private static final YFCLogCategory cat = YFCLogCategory.instance(CassandraInitializer.class);
	/**
	 * A malformed entry makes this initializer throw, so the class fails to load rather than
	 * starting with a partial host list.
	 */
	private static final List<InetSocketAddress> cassandraServers = getCassandraServers(PLTCassandraConfiguration.getUrlList());
	/**
	 * Read only when SSL is enabled; then an empty or all-blank cipher list throws here, so the
	 * class cannot load.
	 */
	private static final String[] ciphersList = PLTCassandraConfiguration.isSSLEnabled() ? getCipherList(PLTCassandraConfiguration.getCiphersCSVList()) : null;
	/**
	 * Relies on cassandraServers being set above; an empty or blank URL list turns Cassandra off
	 * even when tryUsingCassandra is true.
	 */
	private static final boolean useCassandra = PLTCassandraConfiguration.tryUsingCassandra() && !cassandraServers.isEmpty();

	static{
		if( !useCassandra ) 
			cat.debug("Cassandra will not be available");		
	}

	private CassandraInitializer() {

	}

	public static CassandraInitializer getInstance() { 
		return INSTANCE;
	}

	public static boolean useCassandra() { return useCassandra; }
	
	@Override
	public String getClusterName() {
		return PLTCassandraConfiguration.getClusterName();
	}

	@Override
	public Configuration getConfiguration() {
		try {
			Configuration cfg = Configuration.builder().withPolicies(getPolicies())
					.withPoolingOptions(getPoolingOptions()).withProtocolOptions(getProtocolOptions())
					.withSocketOptions(getSocketOptions()).withQueryOptions(getQueryOptions()).build();
			// The four codecs are added to the registry that build() created for this
			// Configuration, so they are in place before the driver uses it.
			cfg.getCodecRegistry().register(new YTimestampCodec(),new YTimeCodec(),new YDateCodec(),new TimestampToYDateCodec());
			return cfg;
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
			// Checked exceptions from the SSL store chain surface as the unchecked YFCException,
			// because this Initializer method cannot declare them.
			throw new YFCException(e);
		}
	}

	@Override
	public List<InetSocketAddress> getContactPoints() {
		// Same list on every call: unmodifiable when any host was parsed, and a fresh empty list
		// when the URL setting is void.
		return cassandraServers;
	}

	@Override
	public Collection<Host.StateListener> getInitialListeners() {
		// No host state listeners are attached when the cluster starts.
		return Collections.emptyList();
	}
	/**
	 * Splits on commas, trims each token and skips blank ones, so "db1:9042, ,db2:9042" yields two
	 * addresses. Any parse failure is rethrown as a RuntimeException during static initialization.
	 */
	private static List<InetSocketAddress> getCassandraServers(String urlList){
		List<InetSocketAddress> addresses = new ArrayList<InetSocketAddress>();
		if(YFCCommon.isStringVoid(urlList)){
			return addresses;
		}
		try{
			StringTokenizer st = new StringTokenizer(urlList,",");
			while(st.hasMoreTokens()){
				String url = st.nextToken().trim();
				if(YFCCommon.isStringVoid(url)) continue;
				addresses.add(getInetAddress(url));
			}
			for(InetSocketAddress sock : addresses){
				cat.debug("Cassandra host:"+sock.getHostName()+ " AND port:"+sock.getPort() );
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		return Collections.unmodifiableList(addresses);
	}

	private static  InetSocketAddress getInetAddress(String url) throws URISyntaxException{
		// The added scheme makes URI read the token as an authority, so "db1:9042" gives host db1
		// and port 9042; a bare "db1" has port -1 and is rejected below.
		URI	uri = new URI("uri://"+ url.trim());
		String host = uri.getHost();
		Integer port = uri.getPort();
		if( uri.getHost() != null && uri.getPort() != -1)  {
			return new InetSocketAddress(host,port);
		} else {
			throw new URISyntaxException(uri.toString(),"URI must have host and port parts");
		}
	}

	/**
	 * Uses the same trimming and blank skipping as the host list: " A , ,B " gives [A, B]. Every
	 * failure, including the two void checks, is rethrown as a new YFCException whose message
	 * starts with "Error getting Cipher Suites:".
	 */
	private static String[] getCipherList(String ciphers){
		try{
			if(YFCCommon.isStringVoid(ciphers)) throw new YFCException("YIFHTTP005","SSL Cipher List is Void");
			List<String> list = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(ciphers,",");
			while(st.hasMoreTokens()){
				String cipher = st.nextToken().trim();
				if(YFCCommon.isStringVoid(cipher)) continue;
				list.add(cipher);
			}
			if(list.isEmpty()) throw new YFCException("YIFHTTP005","SSL Cipher List is Void");
			return list.toArray(new String[list.size()]);
		}catch(Exception e){
			throw new YFCException("Error getting Cipher Suites:"+e.getMessage());
		}
	}

	public static LoadBalancingPolicy getLoadBalancingPolicy(){
		// Without a configured data center the driver default is used; otherwise routing is
		// token-aware over a round robin that prefers the named local DC.
		return YFCCommon.isVoid(PLTCassandraConfiguration.getDataCenter()) ? Policies.defaultLoadBalancingPolicy()
				: new TokenAwarePolicy(DCAwareRoundRobinPolicy.builder()
						.withLocalDc(PLTCassandraConfiguration.getDataCenter()).build());

	}

	/**
	 * The store type comes from configuration, not from the arguments; password must be non-null
	 * because toCharArray is called on it.
	 */
	private static TrustManager[] loadTrustStore(String fileName, String password ) throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException{
		if(YFCCommon.isVoid(PLTCassandraConfiguration.getTrustStoreType())) throw new YFCException("YIFHTTP003", "Trust store type is void");
		KeyStore trustStore = KeyStore.getInstance(PLTCassandraConfiguration.getTrustStoreType());
		FileInputStream fis  = null;
		try{
			fis = new FileInputStream(fileName); 
			trustStore.load(fis, password.toCharArray());
		}finally{
			// Closing in finally releases the file even when load fails on a wrong password or
			// format.
			if(fis != null) fis.close();
		}
		String trustManagerAlg = PLTCassandraConfiguration.getTrustManagerAlgorithm(); 
		// A void algorithm setting falls back to the JSSE default, so only the type, file and
		// password are required.
		if(YFCCommon.isVoid(trustManagerAlg)){
			trustManagerAlg = TrustManagerFactory.getDefaultAlgorithm();
		}

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(trustManagerAlg);
		trustManagerFactory.init(trustStore);
		return trustManagerFactory.getTrustManagers();
	}


	/**
	 * Mirrors loadTrustStore, but one password both opens the store and recovers its private keys,
	 * so the two must match.
	 */
	private static KeyManager[] loadKeyStore( String fileName, String password ) throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException{
		if(YFCCommon.isVoid(PLTCassandraConfiguration.getKeyStoreType())) throw new YFCException("YIFHTTP003", "Key store type is void");
		KeyStore keyStore = KeyStore.getInstance(PLTCassandraConfiguration.getKeyStoreType());
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(fileName);
			keyStore.load(fis, password.toCharArray());
		}finally{
			if(fis !=null) fis.close();
		}

		String keyManagerAlg = PLTCassandraConfiguration.getKeyManagerAlgorithm(); 
		if(YFCCommon.isVoid(keyManagerAlg)){
			keyManagerAlg = KeyManagerFactory.getDefaultAlgorithm();
		}
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(keyManagerAlg);
		keyManagerFactory.init(keyStore, password.toCharArray());
		return keyManagerFactory.getKeyManagers();
	}

	/**
	 * Points the JVM-wide javax.net.ssl trust properties at the configured store, which affects
	 * every default SSL context in the process, not only Cassandra. A null file, password or type
	 * makes setProperty throw NullPointerException.
	 */
	private static void setSystemTruststore() throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
		String TSfilename = PLTCassandraConfiguration.getTrustStore();
		String TSpassword = PLTCassandraConfiguration.getTrustStorePassword();
		String trustStoreType = PLTCassandraConfiguration.getTrustStoreType();

		String[][] props = {{"javax.net.ssl.trustStore",TSfilename},{"javax.net.ssl.trustStorePassword",TSpassword},{"javax.net.ssl.trustStoreType",trustStoreType}};
		for( int i=0; i < props.length; i++){
			System.getProperties().setProperty(props[i][0],props[i][1]);
			System.setProperty(props[i][0],props[i][1]);		
			System.getProperties().put(props[i][0], props[i][1]);
		}

		// SSL handshake tracing is turned on process-wide whenever this logger runs at debug
		// level.
		if(cat.isDebugEnabled()){
			System.setProperty("javax.net.debug","ssl,handshake,all");
		}
		if(!YFCCommon.isStringVoid(PLTCassandraConfiguration.getSSLProtocol())){
			System.setProperty("https.protocols", PLTCassandraConfiguration.getSSLProtocol());
		}
	}

	private static TrustManager[] getTrustAllManager(){
		return new TrustManager[]{ new  X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
				{
				}
				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
		} };
	}
	/**
	 * Trust comes from one of three sources: none configured (null managers, so init uses the JSSE
	 * defaults), the system store after setSystemTruststore, or an explicit store file whose type,
	 * password and path must all be non-void. Key managers are loaded only when the key store is
	 * enabled, after the same kind of void checks. Any exception, including those YFCExceptions,
	 * is rethrown as a YFCException carrying the original message.
	 */
	public static SSLContext createSSLContext() throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
		SSLContext sslContext = null;

		try{
			TrustManager[] trustManagers;
			if(PLTCassandraConfiguration.isTrustStoreDisabled()){
				trustManagers = null; // default trust store
			}else {
				if(PLTCassandraConfiguration.isSystemCertsTrusted()){
					setSystemTruststore();
					trustManagers = null; // default trust store
				}else{ // we're not using the system trust store

					cat.assertLog(!YFCCommon.isVoid(PLTCassandraConfiguration.getTrustStoreType()),"Trust store type cannot be null here");
					if(YFCCommon.isVoid(PLTCassandraConfiguration.getTrustStoreType())) throw new YFCException("YIFHTTP003", "Trust store type is void");

					cat.assertLog(!YFCCommon.isVoid(PLTCassandraConfiguration.getTrustStorePassword()),"Trust store password cannot be null here");
					if(YFCCommon.isVoid(PLTCassandraConfiguration.getTrustStorePassword())) throw new YFCException("YIFHTTP004", "Trust store password is void");

					cat.assertLog(!YFCCommon.isVoid(PLTCassandraConfiguration.getTrustStore()),"Trust store cannot be null here");
					if(YFCCommon.isVoid(PLTCassandraConfiguration.getTrustStore())) throw new YFCException("YIFHTTP005", "Trust store is void");

					String trustPassword = PLTCassandraConfiguration.getTrustStorePassword();
					String trustfileName = PLTCassandraConfiguration.getTrustStore();
					
					trustManagers = loadTrustStore(trustfileName,trustPassword);

				}  
			}

			KeyManager[] keyManagers;
			if(PLTCassandraConfiguration.isKeyStoreDisabled()){
				keyManagers =null;
			}else{
				if(YFCCommon.isVoid(PLTCassandraConfiguration.getKeyStoreType())) throw new YFCException("YIFHTTP003", "Key store type is void");
				if(YFCCommon.isVoid(PLTCassandraConfiguration.getKeyStore())){
					throw new YFCException("YIFHTTP006", "Key Store is void");
				}
				if(YFCCommon.isVoid(PLTCassandraConfiguration.getKeyStorePassword())){
					throw new YFCException("YIFHTTP007", "Key Store Password is void");
				}
				keyManagers = loadKeyStore(PLTCassandraConfiguration.getKeyStore(), PLTCassandraConfiguration.getKeyStorePassword());
			}

			// The protocol name is taken directly from configuration; a name the JVM does not
			// support fails here.
			sslContext = SSLContext.getInstance(PLTCassandraConfiguration.getSSLProtocol());
			// Null manager arrays select the installed defaults; a fresh SecureRandom seeds this
			// context.
			sslContext.init( keyManagers,trustManagers, new SecureRandom());
			return sslContext;
		}catch(Exception e){
			throw new YFCException("Error creating the initializing the SSL Context:"+e.getMessage());
		}

	}

	private static PoolingOptions getPoolingOptions() {

		// Local and remote hosts share the same core and max connection counts, while request
		// limits and new-connection thresholds are set separately for each distance.
		return new PoolingOptions().setConnectionsPerHost(HostDistance.LOCAL, PLTCassandraConfiguration.getCoreConnPerHost(), PLTCassandraConfiguration.getMaxConnPerHost())
				.setConnectionsPerHost(HostDistance.REMOTE, PLTCassandraConfiguration.getCoreConnPerHost(), PLTCassandraConfiguration.getMaxConnPerHost())
				.setHeartbeatIntervalSeconds(PLTCassandraConfiguration.getHeartbeatIntervalSecs())
				.setIdleTimeoutSeconds(PLTCassandraConfiguration.getIdleConnectionTimeoutSecs())
				.setMaxRequestsPerConnection(HostDistance.LOCAL, PLTCassandraConfiguration.getMaxRequestsPerConnectionLocal())
				.setMaxRequestsPerConnection(HostDistance.REMOTE, PLTCassandraConfiguration.getMaxRequestsPerConnectionRemote())
				.setNewConnectionThreshold(HostDistance.LOCAL, PLTCassandraConfiguration.getNewConnectionThresholdLocal())
				.setNewConnectionThreshold(HostDistance.REMOTE, PLTCassandraConfiguration.getNewConnectionThresholdRemote())
				.setPoolTimeoutMillis(PLTCassandraConfiguration.getPoolTimeoutMS());
	}

	private static ProtocolOptions getProtocolOptions() throws KeyStoreException, FileNotFoundException, NoSuchAlgorithmException, CertificateException, IOException {
		// A null protocol version lets the driver negotiate the version with the hosts;
		// compression is applied after construction.
		return new ProtocolOptions(ProtocolOptions.DEFAULT_PORT, null, ProtocolOptions.DEFAULT_MAX_SCHEMA_AGREEMENT_WAIT_SECONDS,
				getSSLOptions(), getAuthProvider()).setCompression(PLTCassandraConfiguration.getCompressionValue());
	}

	private static SSLOptions getSSLOptions() throws KeyStoreException, FileNotFoundException, NoSuchAlgorithmException, CertificateException, IOException{
		// SSL is used whenever it is enabled, with or without password authentication; otherwise
		// connections are plain.
		if(PLTCassandraConfiguration.isSSLEnabled()){
			// The cipher array is copied so the builder never holds the shared static array;
			// ciphersList is non-null here because it was loaded under the same SSL flag.
			return JdkSSLOptions.builder().withSSLContext(createSSLContext()).withCipherSuites(Arrays.copyOf(ciphersList, ciphersList.length)).build();
		}
		return null;
	}
	private static AuthProvider getAuthProvider(){
		// Credentials are sent only when password authentication is on; otherwise
		// AuthProvider.NONE sends none.
		return PLTCassandraConfiguration.isPasswordAuthenticate() ? new PlainTextAuthProvider(PLTCassandraConfiguration.getUsername(),PLTCassandraConfiguration.getPassword()) : AuthProvider.NONE;
	}

	private static SocketOptions getSocketOptions() {
		// Keep-alive and TCP no-delay are always on; only the two timeouts come from
		// configuration.
		return new SocketOptions().setConnectTimeoutMillis(PLTCassandraConfiguration.getSocketConnectTimeoutMS()).setReadTimeoutMillis(PLTCassandraConfiguration.getSocketReadTimeout()).setKeepAlive(true)
				.setTcpNoDelay(true);
	}

	private static QueryOptions getQueryOptions() {
		// The configured read consistency becomes the default for every statement that sets none,
		// writes included; fetch size sets rows per page.
		return new QueryOptions().setConsistencyLevel(PLTCassandraConfiguration.getDefaultReadConsistencyLevel()).setFetchSize(PLTCassandraConfiguration.getDefaultFetchSize());
	}

	private static Policies getPolicies() {
		// A downed host is retried every 1000 ms with no backoff; failed requests may be retried
		// at a lower consistency, and each retry decision is logged.
		return Policies.builder().withLoadBalancingPolicy(getLoadBalancingPolicy()).withReconnectionPolicy(new ConstantReconnectionPolicy(1000L))
				.withRetryPolicy(new LoggingRetryPolicy(DowngradingConsistencyRetryPolicy.INSTANCE)).build();
	}
}
