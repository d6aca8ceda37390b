package com.pelmevel.tools.install;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TruncateScriptGeneratorTest {

	@TempDir
	Path dir;

	private List<String> run(String dbType) throws Exception {
		TruncateScriptGenerator.main(new String[] { "-DIR", dir.toString(), "-DBTYPE", dbType });
		return Files.readAllLines(dir.resolve("TruncateTransactionTables.sql"));
	}

	/**
	 * Transaction tables (history first), then hang-off tables of truncated parents; no statement
	 * for the ignored YFS_AUDIT, the subclass entity, the master table or the hang-off of a master.
	 */
	@Test
	void writesTheTruncateScriptFromTheEntityDefinitions() throws Exception {
		assertEquals(Arrays.asList("TRUNCATE TABLE YFS_ORDER_HEADER_H IMMEDIATE;", "TRUNCATE TABLE YFS_ORDER_HEADER IMMEDIATE;",
				"TRUNCATE TABLE YFS_ORDER_LINE IMMEDIATE;", "TRUNCATE TABLE YFS_ORDER_NOTE IMMEDIATE;"), run("DB2"));
		assertEquals(Arrays.asList("TRUNCATE TABLE YFS_ORDER_HEADER_H;", "TRUNCATE TABLE YFS_ORDER_HEADER;",
				"TRUNCATE TABLE YFS_ORDER_LINE;", "TRUNCATE TABLE YFS_ORDER_NOTE;"), run("ORACLE"));
	}
}
