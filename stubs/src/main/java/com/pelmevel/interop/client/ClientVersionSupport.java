/*
 * Stand-in for the host platform's ClientVersionSupport: a context that carries its client's
 * properties. The stand-in contexts do not carry them.
 */
package com.pelmevel.interop.client;

import java.util.Map;

public interface ClientVersionSupport {

	Map<String, String> getClientProperties();

	void setClientProperties(Map<String, String> properties);
}
