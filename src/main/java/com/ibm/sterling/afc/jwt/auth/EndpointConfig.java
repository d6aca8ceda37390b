package com.ibm.sterling.afc.jwt.auth;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * A named JWT configuration. A setting ycp.jwt.auth.&lt;name&gt;.&lt;key&gt; holds for this
 * endpoint only; without it the general ycp.jwt.auth.&lt;key&gt; holds.
 */
public class EndpointConfig {

	public static final EndpointConfig DEFAULT = new EndpointConfig("default");

	private static final String PREFIX = "ycp.jwt.auth.";

	private final String name;

	public EndpointConfig(String name) {
		this.name = name;
	}

	public String getProperty(String key) {
		String value = Manager.getProperty(PREFIX + name + "." + key);
		return value != null ? value : Manager.getProperty(PREFIX + key);
	}
}
