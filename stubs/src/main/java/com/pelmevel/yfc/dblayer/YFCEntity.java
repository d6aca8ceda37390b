/*
 * Stand-in for the host platform's YFCEntity, the base of the database entity (DBI) classes: attribute
 * values by XML name, with change tracking against the values at the last reset, and the hooks the
 * store runs around an insert, update or delete (no-ops here; a DBI class overrides them).
 */
package com.pelmevel.yfc.dblayer;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class YFCEntity<T> {

	private final Map<String, Object> values = new HashMap<String, Object>();
	private final Map<String, Object> original = new HashMap<String, Object>();
	private final Set<String> changed = new LinkedHashSet<String>();

	public Object getAttrForXMLName(String xmlName) {
		return values.get(xmlName);
	}

	/** Sets the value; the attribute counts as changed while it differs from its value at the last reset. */
	public void setAttrForXMLName(String xmlName, Object value) {
		values.put(xmlName, value);
		if (Objects.equals(value, original.get(xmlName))) {
			changed.remove(xmlName);
		} else {
			changed.add(xmlName);
		}
	}

	/** The XML names of the changed attributes, or null when none changed. */
	public String[] getChangedAttributes() {
		return changed.isEmpty() ? null : changed.toArray(new String[changed.size()]);
	}

	/** Marks every attribute that has a value as changed (true) or as unchanged (false). */
	public void setFlags(boolean isChanged) {
		changed.clear();
		if (isChanged) {
			changed.addAll(values.keySet());
		}
	}

	/** Takes the current values as the unchanged ones. */
	public void reset() {
		original.clear();
		original.putAll(values);
		changed.clear();
	}

	protected void beforeInsert() {
	}

	protected void afterInsert() {
	}

	protected void beforeUpdate() {
	}

	protected void afterUpdate() {
	}

	protected void beforeDelete() {
	}

	protected void afterDelete() {
	}
}
