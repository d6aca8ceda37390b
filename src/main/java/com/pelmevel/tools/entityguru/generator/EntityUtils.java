package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;

public class EntityUtils {

	/**
	 * The Java class of an attribute's values, from its column type: TIMESTAMP gives YTimestamp,
	 * DATE YDate, TIME YTime, INTEGER, BIGINT and SMALLINT Long, DECIMAL, NUMERIC and NUMBER
	 * Double, any other type (CHAR, VARCHAR2, ...) String.
	 */
	public static Class<?> getJavaTypeClass(Entity entity, Attribute attribute) {
		switch (attribute.getType().toUpperCase()) {
		case "TIMESTAMP":
			return YTimestamp.class;
		case "DATE":
			return YDate.class;
		case "TIME":
			return YTime.class;
		case "INTEGER":
		case "BIGINT":
		case "SMALLINT":
			return Long.class;
		case "DECIMAL":
		case "NUMERIC":
		case "NUMBER":
			return Double.class;
		default:
			return String.class;
		}
	}
}
