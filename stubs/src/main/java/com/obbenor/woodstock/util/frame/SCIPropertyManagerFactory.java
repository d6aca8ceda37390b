/*
 * Stand-in for the host platform's default property-manager factory: one manager per customer, each
 * holding the properties added to it.
 */
package com.obbenor.woodstock.util.frame;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.obbenor.baseutil.ISCPropertyManager;
import com.obbenor.baseutil.ISCPropertyManagerFactory;

public class SCIPropertyManagerFactory implements ISCPropertyManagerFactory {

	private final Map<String, ISCPropertyManager> managers = new ConcurrentHashMap<String, ISCPropertyManager>();

	public ISCPropertyManager getPropertyManager(String customerId) {
		return managers.computeIfAbsent(customerId, id -> new PropertyManager());
	}

	/** Properties added by name; lookups see all of them, a prefixed key is prefix.key. */
	static class PropertyManager implements ISCPropertyManager {
		private final Properties all = new Properties();
		private final Map<String, Properties> byName = new ConcurrentHashMap<String, Properties>();
		private SCIPropertyEncrypter encrypter;

		public void setPropertyEncrypter(SCIPropertyEncrypter encrypter) {
			// The encrypter is only stored and no lookup passes values through it, so encrypted
			// values come back as they were added, unlike the platform's property manager, which
			// decrypts them with it.
			this.encrypter = encrypter;
		}

		public void addProperties(String name, Properties properties) {
			byName.put(name, properties);
			all.putAll(properties);
		}

		public String getProperty(String key) {
			return all.getProperty(key);
		}

		public String getProperty(String key, String aDefault) {
			return all.getProperty(key, aDefault);
		}

		public String getProperty(String prefix, String key, String aDefault) {
			return getProperty(prefix == null ? key : prefix + "." + key, aDefault);
		}

		public boolean getBooleanProperty(String key, boolean aDefault) {
			return getBooleanProperty(null, key, aDefault);
		}

		public boolean getBooleanProperty(String prefix, String key, boolean aDefault) {
			String value = getProperty(prefix, key, null);
			return value == null ? aDefault : "true".equalsIgnoreCase(value.trim()) || "Y".equalsIgnoreCase(value.trim());
		}

		public int getIntProperty(String key, int aDefault) {
			return getIntProperty(null, key, aDefault);
		}

		public int getIntProperty(String prefix, String key, int aDefault) {
			String value = getProperty(prefix, key, null);
			return value == null ? aDefault : Integer.parseInt(value.trim());
		}

		public long getLongProperty(String key, long aDefault) {
			return getLongProperty(null, key, aDefault);
		}

		public long getLongProperty(String prefix, String key, long aDefault) {
			String value = getProperty(prefix, key, null);
			return value == null ? aDefault : Long.parseLong(value.trim());
		}

		public void setProperty(String key, String value) {
			all.setProperty(key, value);
		}

		public Properties getProperties() {
			return all;
		}

		public Properties getProperties(String name) {
			return byName.get(name);
		}
	}
}
