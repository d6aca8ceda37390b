package com.ibm.sterling.afc.restx;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * The servlet's configuration, from its init parameters. reload() reads them again and rebuilds
 * the authentication, filter and extension; each load moves the version id, so holders of an API
 * client built from an older configuration make a new one.
 */
public class RestConfig {
	private final ServletConfig servletConfig;
	private volatile Map<String, String> params = Collections.emptyMap();
	private volatile AuthConfig authConfig;
	private volatile RestFilter filter;
	private volatile RestExtension extension;
	private volatile Properties apiProperties;
	private volatile int configVersionId = 0;

	private RestConfig(ServletConfig servletConfig) {
		this.servletConfig = servletConfig;
	}

	public static RestConfig load(ServletConfig servletConfig) throws ServletException {
		RestConfig cfg = new RestConfig(servletConfig);
		cfg.reload();
		return cfg;
	}

	/**
	 * Parameters named "api.<name>" are the API client's properties; without any, the local API is
	 * used. "extension" names a RestExtension subclass; "exposed.apis" and "exposed.services" list
	 * the APIs and flows that callers may reach.
	 */
	public synchronized void reload() throws ServletException {
		Map<String, String> read = new HashMap<String, String>();
		Properties api = null;
		for (String name : Collections.list(servletConfig.getInitParameterNames())) {
			read.put(name, servletConfig.getInitParameter(name));
			if (name.startsWith("api.")) {
				api = api == null ? new Properties() : api;
				api.setProperty(name.substring(4), servletConfig.getInitParameter(name));
			}
		}
		params = read;
		apiProperties = api;
		authConfig = new AuthConfig(this);
		filter = new RestFilter(getConfigParam("exposed.apis", ""), getConfigParam("exposed.services", ""));
		try {
			extension = (RestExtension) Class.forName(getConfigParam("extension", RestExtension.class.getName())).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ServletException(e);
		}
		configVersionId++;
	}

	public String getConfigParam(String name) {
		return params.get(name);
	}

	public String getConfigParam(String name, String defaultValue) {
		String value = params.get(name);
		return value == null ? defaultValue : value;
	}

	/** "true" or "Y" in any case is true. */
	public boolean getConfigParam(String name, boolean defaultValue) {
		String value = params.get(name);
		return value == null ? defaultValue : "true".equalsIgnoreCase(value.trim()) || "Y".equalsIgnoreCase(value.trim());
	}

	public AuthConfig getAuthConfig() {
		return authConfig;
	}

	public Properties getApiProperties() {
		return apiProperties;
	}

	public int getConfigVersionId() {
		return configVersionId;
	}

	public RestExtension getExtension() {
		return extension;
	}

	public RestFilter getFilter() {
		return filter;
	}
}
