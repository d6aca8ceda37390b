/*
 * Writes `TruncateTransactionTables.sql` into the DIR directory, with TRUNCATE statements for
 * transaction tables taken from entity XML files on the classpath. `main` sets the static state
 * (ignore list, output stream, DB2 flag) before `generateScriptFile`, which depends on all of it.
 * The generator reads the file names in `entities.txt`, parses each one, and writes a truncate for
 * each base TRANSACTION entity not on the ignore list. It also collects non-transaction entities
 * that have a parent table. After every file is read, it truncates those whose parent was among
 * the written tables.
 */
package com.pelmevel.tools.install;

import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TruncateScriptGenerator {

	
	/**
	 * Table names excluded from truncation; only the keys are checked.
	 */
	static HashMap<String,String> ignoreList = new HashMap<String, String>();

	static PrintStream printStream = null;
	
	static boolean bIsDB2 = false;
	
	/**
	 * Classpath resource paths: the listing file names one entity XML file per line, resolved
	 * under the entities directory.
	 */
	static final String sEntitiesDirectory = "/database/entities";
	static final String sEntitiesFile = "/database/entities.txt";

	public static void main(String[] args) {

		ArgumentParser parser = new ArgumentParser(args);
	    Map options = parser.getOptions();
	    String sXMLDirectory = (String) options.get("DIR");
	    String sDBType = (String) options.get("DBTYPE");
	    
	    //blacklist of tables for whom truncation will not be generated
	    ignoreList.put("YFS_AUDIT", "Y");
		ignoreList.put("YFS_AUDIT_HEADER", "Y");
		ignoreList.put("SI_VERSION", "Y");
		
		ignoreList.put("YFS_TRAN_LOCN_ATTRS", "Y");
		ignoreList.put("YFS_PERSON_INFO", "Y");
		ignoreList.put("YFS_ENTITY_ADDRESS", "Y");
		ignoreList.put("YFS_HEARTBEAT", "Y");
		ignoreList.put("YFS_OBJECT_LOCK", "Y");
		ignoreList.put("YFS_USER_ACTIVITY", "Y");
		ignoreList.put("YFS_USER_ACT_AUDIT", "Y");
		
		
		//PLT Tables
		ignoreList.put("PLT_PWD_REQ", "Y");
		ignoreList.put("PLT_USER_LOGIN_FAIL", "Y");
		ignoreList.put("PLT_PWD_HIST", "Y");
		
		ignoreList.put("YFS_SAVED_SEARCH", "Y");
		ignoreList.put("YFS_CUSTOMER_ASSIGNMENT_LOOKUP", "Y");
		
		ignoreList.put("PLT_ACCESS_TOKEN", "Y");
		ignoreList.put("PWD_HISTORY", "Y");
		ignoreList.put("PLT_FILE_ATTACHMENT", "Y");
		ignoreList.put("PLT_FILE_DATA", "Y");
		ignoreList.put("YFS_UPLOAD_JOB", "Y");
		ignoreList.put("YFS_UPLOAD_JOB_RECORD", "Y");
		
		ignoreList.put("YFS_INDEX_STATUS", "Y");
		ignoreList.put("YFS_INDEX_SYNC", "Y");
		ignoreList.put("YFS_TRACE_COMPONENT", "Y");
		
		
		try {
			// With no DIR option the parent is null and the file is created relative to the
			// working directory.
			File outputFile = new File(sXMLDirectory, "TruncateTransactionTables.sql");
			FileOutputStream outStream = new FileOutputStream(outputFile);
			printStream = new PrintStream(outStream);
			
			// Any other or missing DBTYPE gives the plain TRUNCATE syntax without IMMEDIATE.
			bIsDB2 = "DB2".equalsIgnoreCase(sDBType);
			
			generateScriptFile();
			// Closed only when generation succeeds; the IllegalStateException from
			// `generateScriptFile` is not caught here and ends `main`.
			printStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void generateScriptFile(){
		BufferedReader reader = null;
		try {
			InputStream inputStream = TruncateScriptGenerator.class.getResourceAsStream(sEntitiesFile);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			// Holds the table names already written, so hang-off entities can be matched against
			// their parent.
			List<String> transactionTables = new ArrayList<String>();
			List<YFCElement> yfcElementsOfHangOfTables = new ArrayList<YFCElement>();
			while ((line = reader.readLine()) != null) {
				// Lines not ending in `.xml` or `.XML`, such as blanks, are skipped.
				if (null != line && (line.endsWith(".xml") || line.endsWith(".XML"))) {
					InputStream inputStreamForEntity = TruncateScriptGenerator.class.getResourceAsStream(sEntitiesDirectory + "/" + line);
					YFCDocument doc = YFCDocument.parse(inputStreamForEntity);
					inputStreamForEntity.close();
					YFCNodeList nList = doc.getElementsByTagName("Entity");
					for (int i = 0; i < nList.getLength(); i++) {
						YFCElement entity = (YFCElement) nList.item(i);
						// Only entities with no Superclass are considered.
						if (YFCCommon.isVoid(entity.getAttribute("Superclass"))) {
							if (entity.hasAttribute("EntityType") && "TRANSACTION".equals(entity.getAttribute("EntityType"))) {
								// Ignored tables are not added to `transactionTables`, so their
								// hang-off tables are skipped too.
								if (!ignoreList.containsKey(entity.getAttribute("TableName"))) {
									transactionTables.add(entity.getAttribute("TableName"));
									writeTruncateSqlInOutputFile(entity);
								} 
							} else {
								// Entities without an EntityType also reach this branch.
								if (isHangOffTable(entity)) {
									yfcElementsOfHangOfTables.add(entity);
								}
							}
						}
					}
				}
			}
			// Handled after every file is read because a parent may be defined in a later file
			// than its hang-off table.
			if (yfcElementsOfHangOfTables != null) {
				for (YFCElement yfcElement : yfcElementsOfHangOfTables) {
					String parentTableName = getParentTableNameOfHangOffTable(yfcElement);
					if (null != parentTableName && transactionTables.contains(parentTableName)) {
						writeTruncateSqlInOutputFile(yfcElement);
					}
				}
			}
	
		} catch (Exception e) {
			// Any failure is wrapped here, including a missing `entities.txt`, where the null
			// stream makes `InputStreamReader` throw.
			throw new IllegalStateException("Truncate script generation failed", e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static  void writeTruncateSqlInOutputFile(YFCElement entity){
		// The history table, named with an `_H` suffix, is truncated before the main table, e.g.
		// for table T on DB2: `TRUNCATE TABLE T_H IMMEDIATE;` then `TRUNCATE TABLE T IMMEDIATE;`.
		if ("Y".equals(entity.getAttribute("HasHistory"))) {

			if (bIsDB2)
				printStream.println("TRUNCATE TABLE "+ entity.getAttribute("TableName") + "_H IMMEDIATE;");
			else
				printStream.println("TRUNCATE TABLE "+ entity.getAttribute("TableName") + "_H;");
		}

		if (bIsDB2)
			printStream.println("TRUNCATE TABLE "+ entity.getAttribute("TableName") + " IMMEDIATE;");
		else
			printStream.println("TRUNCATE TABLE "+entity.getAttribute("TableName")+";");
	}

	public static boolean isHangOffTable(YFCElement yfcElement) {
		boolean hangOff = false;
		YFCElement childElement = yfcElement.getChildElement("Parent");
		// Counts as hang-off only when the Parent child has a non-empty ParentTableName.
		if (null != childElement && childElement.hasAttribute("ParentTableName") && null != childElement.getAttribute("ParentTableName")
				&& !childElement.getAttribute("ParentTableName").isEmpty()) {
			hangOff = true;
		}
		return hangOff;
	}

	public static String getParentTableNameOfHangOffTable(YFCElement yfcElement) {
		String parentTableName = null;
		YFCElement childElement = yfcElement.getChildElement("Parent");
		// May return an empty string, which never matches a written table name.
		if (null != childElement && childElement.hasAttribute("ParentTableName")) {
			parentTableName = childElement.getAttribute("ParentTableName");
		}
		return parentTableName;
	}
}
