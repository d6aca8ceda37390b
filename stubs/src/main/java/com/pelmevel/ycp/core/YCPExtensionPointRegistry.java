/*
 * Stand-in for the host platform's extension point registry: keeps the contributions by extension
 * point and, as the runtime shuts down (here: when the JVM exits), calls those of "RuntimeShutdownEP".
 */
package com.pelmevel.ycp.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.pelmevel.shared.ycp.YCPExtension;

public class YCPExtensionPointRegistry {

	private static final YCPExtensionPointRegistry instance = new YCPExtensionPointRegistry();
	private final Map<String, List<YCPExtension>> extensions = new HashMap<String, List<YCPExtension>>();

	private YCPExtensionPointRegistry() {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> contribute("RuntimeShutdownEP")));
	}

	public static YCPExtensionPointRegistry getInstance() {
		return instance;
	}

	public synchronized void registerExtension(String extensionPoint, YCPExtension extension) {
		extensions.computeIfAbsent(extensionPoint, ep -> new ArrayList<YCPExtension>()).add(extension);
	}

	private void contribute(String extensionPoint) {
		List<YCPExtension> contributions;
		synchronized (this) {
			contributions = new ArrayList<YCPExtension>(extensions.getOrDefault(extensionPoint, new ArrayList<YCPExtension>()));
		}
		for (YCPExtension extension : contributions) {
			extension.contribute(null, extensionPoint, null);
		}
	}
}
