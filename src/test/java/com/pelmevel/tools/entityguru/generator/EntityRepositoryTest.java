/*
 * Reads entity definitions through the repository instance and checks the OrderLine table name and
 * the column order of its attributes. It also checks the Java types mapped from their data types.
 * Lookups by an attribute the entity lacks, or by a table name instead of an entity name, return
 * null.
 */
package com.pelmevel.tools.entityguru.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;

class EntityRepositoryTest {

	@Test
	void entitiesComeFromTheGeneratorsFilesWithColumnsInOrderAndJavaTypes() {
		EntityRepository repository = YFCEntityRepositoryImpl.getInstance();
		Entity line = repository.getEntity("OrderLine");
		assertEquals("YFS_ORDER_LINE", line.getTableName());
		List<String> columns = new ArrayList<String>();
		for (Attribute attribute : line.allAttributes()) {
			columns.add(attribute.getColumnName());
		}
		// The entity's own columns come first, then the create, modify and lock columns, in
		// exactly this order.
		assertEquals(Arrays.asList("ORDER_LINE_KEY", "ORDER_HEADER_KEY", "PRIME_LINE_NO", "ITEM_ID", "ORDERED_QTY", "CREATETS",
				"MODIFYTS", "CREATEUSERID", "MODIFYUSERID", "CREATEPROGID", "MODIFYPROGID", "LOCKID"), columns);
		// Keys map to String, the line number to Long, the quantity to Double and the create
		// timestamp to YTimestamp.
		assertEquals(String.class, EntityUtils.getJavaTypeClass(line, line.getAttribute("OrderLineKey")));
		assertEquals(Long.class, EntityUtils.getJavaTypeClass(line, line.getAttribute("PrimeLineNo")));
		assertEquals(Double.class, EntityUtils.getJavaTypeClass(line, line.getAttribute("OrderedQty")));
		assertEquals(YTimestamp.class, EntityUtils.getJavaTypeClass(line, line.getAttribute("Createts")));
		assertNull(line.getAttribute("OrderNo"));
		assertEquals("YFS_ITEM_ALIAS", repository.getEntity("ItemAlias").getTableName());
		// Entities are found by entity name only, so the table name of a known entity finds
		// nothing.
		assertNull(repository.getEntity("YFS_ORDER_LINE"));
	}
}
