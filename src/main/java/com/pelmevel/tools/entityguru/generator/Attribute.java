package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * One attribute of an entity definition, read from an Attribute element of the entity files:
 * Name, ColumnName, XMLName (Name when absent), DataType (a name of the data types file), Type
 * (the column type), Size and MultibyteResized ("Y" when the column grows for multibyte text).
 */
public class Attribute {

	private final String name;
	private final String columnName;
	private final String xmlName;
	private final String dataType;
	private final String type;
	private final int size;
	private final boolean multibyteResized;

	Attribute(YFCElement element) {
		name = element.getAttribute("Name");
		columnName = element.getAttribute("ColumnName");
		xmlName = element.hasAttribute("XMLName") ? element.getAttribute("XMLName") : name;
		dataType = element.getAttribute("DataType");
		type = element.getAttribute("Type");
		size = element.getIntAttribute("Size");
		multibyteResized = element.getBooleanAttribute("MultibyteResized");
	}

	public String getName() {
		return name;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getXMLName() {
		return xmlName;
	}

	public String getDataType() {
		return dataType;
	}

	public String getType() {
		return type;
	}

	public int getSize() {
		return size;
	}

	public boolean isMultibyteResized() {
		return multibyteResized;
	}
}
