/*
 * Checks how YFCDBSizeUtil picks a column's database size and type. They come from the data types
 * file when the attribute's data type and the database are listed there, and otherwise from the
 * attribute itself. The utility caches the parsed document, so each test clears it first. NONE
 * skips the file, and OnlineMode uses a document set in advance. Further cases cover sizes
 * multiplied by four for multibyte columns on DB2 and SQL Server and for Oracle character
 * semantics, along with the cap each database applies.
 */
package com.pelmevel.tools.entityguru.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

class YFCDBSizeUtilTest {

	static final String FILE = "/database/datatypes.xml";

	/**
	 * Clears the cached data types document so that one test's file lookup or injected document
	 * cannot leak into the next test.
	 */
	@BeforeEach
	void clearCache() {
		YFCDBSizeUtil.setDataTypesDoc(null);
	}

	/**
	 * Builds an attribute from an XML snippet, with multibyte written as MultibyteResized Y or N.
	 */
	static Attribute attribute(String dataType, String type, int size, boolean multibyte) {
		return new Attribute(YFCDocument.getDocumentFor("<Attribute Name=\"A\" DataType=\"" + dataType + "\" Type=\"" + type
				+ "\" Size=\"" + size + "\" MultibyteResized=\"" + (multibyte ? "Y" : "N") + "\"/>").getDocumentElement());
	}

	@Test
	void sizeAndTypeComeFromTheDataTypesFileElseFromTheAttribute() {
		Attribute text = attribute("text-40", "VARCHAR2", 99, false);
		// db2 and DB2 both find the file's entry, so the database name is matched without regard
		// to case.
		assertEquals(40, YFCDBSizeUtil.getDBSize(FILE, text, "db2"));
		assertEquals("VARCHAR", YFCDBSizeUtil.getDBType(FILE, text, "DB2"));
		assertEquals("VARCHAR2", YFCDBSizeUtil.getDBType(FILE, text, "ORACLE"));
		// A database with no entry for this data type falls back to the attribute's own Size of
		// 99, and so does an unknown data type.
		assertEquals(99, YFCDBSizeUtil.getDBSize(FILE, text, "MYSQL"));
		assertEquals(7, YFCDBSizeUtil.getDBSize(FILE, attribute("Timestamp", "TIMESTAMP", 7, false), "DB2"));
		assertEquals(99, YFCDBSizeUtil.getDBSize(FILE, attribute("Unknown", "VARCHAR2", 99, false), "DB2"));
	}

	@Test
	void noneFallsBackToTheAttributeAndOnlineModeUsesTheGivenDocument() {
		Attribute text = attribute("Text-40", "VARCHAR2", 99, false);
		// With NONE no file is read, so both the size and the type come straight from the
		// attribute.
		assertEquals(99, YFCDBSizeUtil.getDBSize("NONE", text, "DB2"));
		assertEquals("VARCHAR2", YFCDBSizeUtil.getDBType("NONE", text, "DB2"));
		// A path that cannot be read raises YFCException instead of falling back to the attribute.
		assertThrows(YFCException.class, () -> YFCDBSizeUtil.getDBSize("/no/such/datatypes.xml", text, "DB2"));
		YFCDBSizeUtil.setDataTypesDoc(YFCDocument.getDocumentFor(
				"<DataTypes><DataType Name=\"Text-40\"><DBType Name=\"DB2\" Size=\"55\"/></DataType></DataTypes>"));
		// OnlineMode ignores the path and uses the document injected just above, which gives 55.
		assertEquals(55, YFCDBSizeUtil.getDBSize("OnlineMode", text, "DB2"));
	}

	@Test
	void multibyteColumnsGrowFourTimesForDb2AndSqlServerAndAreCapped() {
		// For Text-40 on DB2 with multibyte set on both the attribute and the call, 40 × 4 = 160.
		// If either flag is off, the size stays 40.
		assertEquals(160, YFCDBSizeUtil.getDBSize(FILE, attribute("Text-40", "VARCHAR2", 40, true), "DB2", "Y"));
		assertEquals(40, YFCDBSizeUtil.getDBSize(FILE, attribute("Text-40", "VARCHAR2", 40, true), "DB2", "N"));
		assertEquals(40, YFCDBSizeUtil.getDBSize(FILE, attribute("Text-40", "VARCHAR2", 40, false), "DB2", "Y"));
		// The DECIMAL money column keeps 19 even when both flags are on.
		assertEquals(19, YFCDBSizeUtil.getDBSize(FILE, attribute("Money", "DECIMAL", 19, true), "DB2", "Y"));
		assertEquals(160, YFCDBSizeUtil.getDBSize(FILE, attribute("Text-40", "TEXT", 40, true), "SQLSERVER", "Y"));
		// DB2: 10000*4 is cut to 32672, unless the mapped type is BLOB.
		assertEquals(32672, YFCDBSizeUtil.getDBSize(FILE, attribute("Text-Long", "VARCHAR2", 10000, true), "DB2", "Y"));
		// Shows the BLOB exception: 100000 × 4 = 400000 is kept as it is.
		assertEquals(400000, YFCDBSizeUtil.getDBSize(FILE, attribute("Binary", "VARCHAR2", 100000, true), "DB2", "Y"));
		// SQLSERVER: only the types VARCHAR2 and NVARCHAR are cut to 4000.
		assertEquals(4000, YFCDBSizeUtil.getDBSize(FILE, attribute("Text-2000", "VARCHAR2", 2000, true), "SQLSERVER", "Y"));
		assertEquals(4000, YFCDBSizeUtil.getDBSize(FILE, attribute("Text-Long", "NVARCHAR", 10000, false), "SQLSERVER", "N"));
		// CHAR is not one of the capped types, so 2000 × 4 = 8000 stands.
		assertEquals(8000, YFCDBSizeUtil.getDBSize(FILE, attribute("Text-2000", "CHAR", 2000, true), "SQLSERVER", "Y"));
	}

	@Test
	void oracleCharSemanticsGrowFourTimesUnlessSkippedAndAreCappedAt4000() {
		Attribute text = attribute("Text-40", "VARCHAR2", 40, false);
		// Oracle with CHAR semantics on VARCHAR2 gives 40 × 4 = 160. A skip flag of true, BYTE
		// semantics or a NUMBER type each leave the size at 40.
		assertEquals(160, YFCDBSizeUtil.getDBSize(FILE, "ORACLE", "CHAR", text, "VARCHAR2"));
		assertEquals(40, YFCDBSizeUtil.getDBSize(FILE, "ORACLE", "CHAR", text, "VARCHAR2", "true"));
		assertEquals(40, YFCDBSizeUtil.getDBSize(FILE, "ORACLE", "BYTE", text, "VARCHAR2"));
		assertEquals(40, YFCDBSizeUtil.getDBSize(FILE, "ORACLE", "CHAR", text, "NUMBER"));
		// The 4000 cap applies both to the grown 2000 × 4 and to a plain BYTE size of 10000.
		assertEquals(4000, YFCDBSizeUtil.getDBSize(FILE, "ORACLE", "CHAR", attribute("Text-2000", "CHAR", 2000, false), "CHAR"));
		assertEquals(4000, YFCDBSizeUtil.getDBSize(FILE, "ORACLE", "BYTE", attribute("Text-Long", "VARCHAR2", 10000, false), "VARCHAR2"));
	}
}
