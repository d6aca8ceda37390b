package com.pelmevel.tools.entityguru.generator;

import java.util.LinkedHashMap;
import java.util.Map;

import com.pelmevel.yfc.dom.YFCElement;

/** An entity definition: its table and its Attribute children, in file order, by name. */
public class Entity {

	private final String tableName;
	private final Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();

	Entity(YFCElement element) {
		tableName = element.getAttribute("TableName");
		for (YFCElement attribute : element.getChildren("Attribute")) {
			attributes.put(attribute.getAttribute("Name"), new Attribute(attribute));
		}
	}

	public String getTableName() {
		return tableName;
	}

	public Iterable<Attribute> allAttributes() {
		return attributes.values();
	}

	/** The attribute of that name, or null. */
	public Attribute getAttribute(String name) {
		return attributes.get(name);
	}
}
