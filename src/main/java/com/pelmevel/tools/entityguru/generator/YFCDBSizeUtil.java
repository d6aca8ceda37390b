/*
 * Resolves the database column size or type for an entity attribute by looking it up in a data
 * types XML document held in the static `_dataTypesDoc`. An element whose `Name` matches the
 * attribute's data type (ignoring case) is found first, then a child whose `Name` matches the
 * database type supplies `Size` or `Type`; otherwise the attribute's own value is kept. The size
 * overloads then apply a factor of 4 for multibyte or CHAR length semantics and cap the result at
 * per-database limits. With "OnlineMode" the size lookup reads only the document already cached,
 * so `setDataTypesDoc` or an earlier load must come first.
 */
package com.pelmevel.tools.entityguru.generator;

import com.ibm.sterling.Utils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDataTypeManager;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;

public class YFCDBSizeUtil
{
	static YFCDocument _dataTypesDoc = null;

	private static int DB2ColumnLengthLimit = 32672;

	private static int MSSQLVARCHAR2ColumnLengthLimit = 4000;
	private static int MSSQLNVARCHARColumnLengthLimit = 4000;
	private static int ORACLEColumnLengthLimit = 4000;

	static {
		// Retrieve and update the DB column length limits.
		String lengthLimit = System.getProperty("MSSQL_VARCHAR2_COLUMN_LENGTH_LIMIT");
		if (lengthLimit != null)
		{
			MSSQLVARCHAR2ColumnLengthLimit = Integer.valueOf(lengthLimit);
		}

		lengthLimit = System.getProperty("MSSQL_NVARCHAR_COLUMN_LENGTH_LIMIT");
		if (lengthLimit != null)
		{
			MSSQLNVARCHARColumnLengthLimit = Integer.valueOf(lengthLimit);
		}
	}

	public static YFCDocument getDbDataTypesDoc(String dataTypesFile) throws Exception
	{
		// Loaded once and cached: later calls return the first document even if they pass a
		// different file name.
		if (_dataTypesDoc == null)
		{
			_dataTypesDoc = new YFCDataTypeManager().getDataTypeXML(dataTypesFile);
		}
		return _dataTypesDoc;
	}

	public static int getDBSize(String dataTypesFile, Attribute attribute, String dbType)
	{
		int size = attribute.getSize();
		if (dataTypesFile != null)
		{
			try{
				// "OnlineMode" skips loading and relies on a document supplied through
				// `setDataTypesDoc`.
				if (!dataTypesFile.equals("OnlineMode"))
				{
					_dataTypesDoc = getDbDataTypesDoc(dataTypesFile);
				}
			} catch (Exception e) {
				// A load failure with "NONE" as the file name falls back to the attribute's own
				// size instead of throwing.
				if ("NONE".equals(dataTypesFile))
					return size;
				throw new YFCException(e);
			}

			Iterator childNodes = _dataTypesDoc.getDocumentElement().getChildren();
			while (childNodes.hasNext())  {
				YFCElement child = (YFCElement) childNodes.next();
				if (child.getAttribute("Name").equalsIgnoreCase(attribute.getDataType()))
				{
					if (child.getChildElement("DBType") != null)
					{
						Iterator dbtypes = child.getChildren();
						while (dbtypes.hasNext())
						{
							YFCElement dbCheck =  (YFCElement) dbtypes.next();
							if (dbCheck.getAttribute("Name") != null && dbCheck.getAttribute("Name").equalsIgnoreCase(dbType))
							{
								if (dbCheck.hasAttribute("Size"))
								{
									size = dbCheck.getIntAttribute("Size");
									break;
								}
							}
						}
					}
					// Stops at the first data type match whether or not a DBType entry matched, so
					// the size stays the attribute's when no entry fits.
					break;
				}
			}
		}
		return size;
	}

	public static String getDBType(String dataTypesFile, Attribute attribute, String dbType)
	{
		String type = attribute.getType();
		if (dataTypesFile != null)
		{
			try{
				_dataTypesDoc = getDbDataTypesDoc(dataTypesFile);
			} catch (Exception e) {
				if ("NONE".equals(dataTypesFile))
					return type;
				throw new YFCException(e);
			}

			Iterator childNodes = _dataTypesDoc.getDocumentElement().getChildren();
			while (childNodes.hasNext())  {
				YFCElement child =  (YFCElement) childNodes.next();
				if (child.getAttribute("Name").equalsIgnoreCase(attribute.getDataType()))
				{
					if (child.getChildElement("DBType") != null)
					{
						Iterator dbtypes = child.getChildren();
						while (dbtypes.hasNext())
						{
							YFCElement dbCheck =  (YFCElement) dbtypes.next();
							if (dbCheck.getAttribute("Name") != null && dbCheck.getAttribute("Name").equalsIgnoreCase(dbType))
							{
								if (dbCheck.hasAttribute("Type"))
								{
									type = dbCheck.getAttribute("Type");
									break;
								}
							}
						}
					}
					break;
				}
			}
		}
		return type;
	}

	public static int getDBSize(String dataTypesFile, Attribute attribute, String dbType,  String isMultiByte)
	{
		int size = getDBSize(dataTypesFile, attribute, dbType);
		String type = attribute.getType();
		// Applies only to attributes flagged as resized with a true multibyte flag, e.g. a DB2
		// VARCHAR of 40 becomes 160.
		if (attribute.isMultibyteResized()){
			if (Utils.isTrue(isMultiByte)){
				if (dbType.equalsIgnoreCase("DB2")){
					if(type.contains("VARCHAR")||type.contains("CHAR")){
						size*=4;
					}
				}else if( dbType.equalsIgnoreCase("SQLSERVER")){
					if((type.contains("CHAR"))||(type.contains("VARCHAR"))||(type.contains("TEXT"))||(type.contains("NCHAR"))||(type.contains("NVARCHAR"))||(type.contains("NTEXT"))){
						size*=4; 
					}
				}
			}	
		}

		if(dbType.equalsIgnoreCase("DB2"))
		{
			// The DB2 cap is skipped only when the resolved database type is BLOB, e.g. 40000
			// becomes 32672.
			if(!"BLOB".equals(getDBType(dataTypesFile,attribute,dbType))&&size > DB2ColumnLengthLimit) {
				size=DB2ColumnLengthLimit;
			}
		}

		if ("SQLSERVER".equalsIgnoreCase(dbType))
		{
			// Compares the attribute's own type name, not the resolved database type, so only
			// exact VARCHAR2 or NVARCHAR names are capped.
			if (size > MSSQLVARCHAR2ColumnLengthLimit && "VARCHAR2".equals(type))
			{
				size = MSSQLVARCHAR2ColumnLengthLimit;
			}
			else if (size > MSSQLNVARCHARColumnLengthLimit && "NVARCHAR".equals(type))
			{
				size = MSSQLNVARCHARColumnLengthLimit;
			}
		}	
		return size;
	}

	public static int getDBSize(String dataTypesFile, String dbType, String sOracleNLSLengthSemantic, Attribute attribute, String type)
	{
		// A null skip flag parses as false, so the factor of 4 is applied.
		return getDBSize(dataTypesFile, dbType, sOracleNLSLengthSemantic, attribute, type, null);
	}

	/**
	 * @param skipNLSLengthSemanticFactor - if it's true, it won't apply the factor 4 to the length for MultiByte character with CHAR NLS_LENGTH_SEMANTICS 
	 * @return int 
	 */
	public static int getDBSize(String dataTypesFile, String dbType, String sOracleNLSLengthSemantic, Attribute attribute, String type, String skipNLSLengthSemanticFactor)
	{
		int size = getDBSize(dataTypesFile, attribute, dbType);
		// Under CHAR length semantics a VARCHAR2 of 1200 becomes 4800, then the cap below lowers
		// it to 4000.
		if ("CHAR".equalsIgnoreCase(sOracleNLSLengthSemantic))
		{
			if((type.equalsIgnoreCase("VARCHAR2") || type.equalsIgnoreCase("CHAR")) && !Boolean.parseBoolean(skipNLSLengthSemanticFactor) )
			{
				size=size*4;
			}
		}
		
		// The 4000 cap applies whatever `dbType` is passed.
		if (size > ORACLEColumnLengthLimit)
		{
			size = ORACLEColumnLengthLimit;
		}

		return size;
	}
	// Allows callers to supply the data types document directly.
	public static void setDataTypesDoc(YFCDocument dataTypesDoc) {
		_dataTypesDoc = dataTypesDoc;
	}
}
