/*
 * Stand-in for the host platform's DBI class of the OrderLine entity (table YFS_ORDER_LINE), the one
 * the Cassandra store's shipped schema maps: attributes by XML name; the insert and update hooks stamp
 * Createts and Modifyts.
 */
package com.pelmevel.yfc.dblayer.dbi;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Order_Line extends YFCEntity<YFS_Order_Line> {

	public static YFS_Order_Line newInstance() {
		return new YFS_Order_Line();
	}

	public static String getTableCode() {
		return "YFS_ORDER_LINE";
	}

	@Override
	protected void beforeInsert() {
		YTimestamp now = YTimestamp.newTimestamp();
		if (getAttrForXMLName("Createts") == null) {
			setAttrForXMLName("Createts", now);
		}
		setAttrForXMLName("Modifyts", now);
	}

	@Override
	protected void beforeUpdate() {
		setAttrForXMLName("Modifyts", YTimestamp.newTimestamp());
	}
}
