/*
 * Stand-in for the host platform's Manager: settings from the classpath file platform.properties,
 * overridden by system properties.
 */
package com.obbenor.woodstock.util.frame;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Manager {

	private static final Properties settings = new Properties();

	static {
		try (InputStream in = Manager.class.getResourceAsStream("/platform.properties")) {
			if (in != null) {
				settings.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read platform.properties", e);
		}
	}

	/** A setting by its full name, system properties first. */
	public static String getProperty(String name) {
		return System.getProperty(name, settings.getProperty(name));
	}

	/** A setting of a group: the name as it is when it already starts with the group, else group.name. */
	public static String getProperty(String group, String name) {
		return getProperty(name.startsWith(group + ".") ? name : group + "." + name);
	}

	public static String getStringProperty(String group, String name, String defaultValue) {
		String value = getProperty(group, name);
		return value == null ? defaultValue : value;
	}

	public static boolean getBooleanProperty(String group, String name, boolean defaultValue) {
		String value = getProperty(group, name);
		return value == null ? defaultValue : "Y".equalsIgnoreCase(value.trim()) || "true".equalsIgnoreCase(value.trim());
	}

	public static int getIntProperty(String group, String name, int defaultValue) {
		String value = getProperty(group, name);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	/** Database settings, such as a pool's schema, under the group "db". */
	public static String getDBProperty(String name) {
		return getProperty("db", name);
	}
}
