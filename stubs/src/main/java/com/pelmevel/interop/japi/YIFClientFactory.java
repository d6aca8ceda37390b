/*
 * Stand-in for the host platform's YIFClientFactory: hands out the platform API. The platform
 * itself is not part of this project, so both the local and the remote client are one in-memory
 * API (LocalApi).
 */
package com.pelmevel.interop.japi;

import java.util.Properties;

public class YIFClientFactory {

	private static final YIFClientFactory instance = new YIFClientFactory();
	private final YIFApi api = new LocalApi();

	public static YIFClientFactory getInstance() {
		return instance;
	}

	public YIFApi getLocalApi() throws YIFClientCreationException {
		return api;
	}

	/** The protocol and the client properties name a remote platform, which this stand-in keeps in memory. */
	public YIFApi getApi(String protocol, Properties properties) throws YIFClientCreationException {
		return api;
	}
}
