/*
 * Built by RestConfig.reload from the two comma-separated setting strings; each name is trimmed
 * and kept in a sorted set, and lookups test exact, case-sensitive membership.
 */
package com.ibm.sterling.afc.restx;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Exposes the APIs and service flows that the settings list (comma separated) and no others. The
 * validators accept every document.
 */
public class RestFilter {
	private final Set<String> apis = new TreeSet<String>();
	private final Set<String> services = new TreeSet<String>();

	RestFilter(String apiList, String serviceList) {
		add(apis, apiList);
		add(services, serviceList);
	}

	/**
	 * Blank entries, as from ",," or a trailing comma, are skipped and duplicates collapse; an
	 * empty string gives an empty set.
	 */
	private static void add(Set<String> names, String list) {
		for (String name : list.split(",")) {
			if (!name.trim().isEmpty()) names.add(name.trim());
		}
	}

	public boolean isExposedXAPI(String apiName) {
		return apis.contains(apiName);
	}

	public boolean isExposedService(String serviceName) {
		return services.contains(serviceName);
	}

	/**
	 * Read-only views over the live sets: callers can read the names but cannot change them.
	 */
	public Set<String> getExposedXAPIs() {
		return Collections.unmodifiableSet(apis);
	}

	public Set<String> getExposedServices() {
		return Collections.unmodifiableSet(services);
	}

	public void validateInputXML(String apiName, YFCDocument in, YFSEnvironment env) {
	}

	public void validateOutputXML(String apiName, YFCDocument out, YFSEnvironment env) {
	}

	public void validateServiceInputXML(String serviceName, YFCDocument in, YFSEnvironment env) {
	}

	public void validateServiceOutputXML(String serviceName, YFCDocument out, YFSEnvironment env) {
	}
}
