/*
 * Stand-in for the host platform's YFCEntityDBHome: the database home of an entity, found by its
 * table name. The table and its primary key come from the database's own metadata (JDBC), in the
 * schema of the configured pool (si_config.DB_POOL -> db.<pool>.schema); attribute names are the
 * column names in the platform's form (ORDER_HEADER_KEY -> OrderHeaderKey).
 */
package com.pelmevel.yfc.dblayer;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.shared.ycp.YFSContext;

public class YFCEntityDBHome {

	private static final Map<String, YFCEntityDBHome> homes = new ConcurrentHashMap<String, YFCEntityDBHome>();

	private final String tableName;
	/** Primary key attribute name to column name, in key order. */
	private final Map<String, String> primaryKey;

	protected YFCEntityDBHome(String tableName, Map<String, String> primaryKey) {
		this.tableName = tableName;
		this.primaryKey = primaryKey;
	}

	/** The home of the table of that name in the configured schema, or null when it has no such table with a primary key. */
	public static YFCEntityDBHome lookupDBHome(String tableName) {
		YFCEntityDBHome home = homes.get(tableName);
		if (home == null) {
			home = readFromDatabase(tableName);
			if (home != null) {
				homes.put(tableName, home);
			}
		}
		return home;
	}

	/** Subclass entities are a notion of entity definitions; the database's metadata holds none. */
	public static YFCEntityDBHome lookupSubclassDBHome(String tableName) {
		return null;
	}

	public String getTableName() {
		return tableName;
	}

	public String[] getPrimaryKeyAttrNames() {
		return primaryKey.keySet().toArray(new String[0]);
	}

	public String getColumnName(String attrName) {
		return primaryKey.get(attrName);
	}

	private static YFCEntityDBHome readFromDatabase(String tableName) {
		String schema = Manager.getDBProperty(Manager.getProperty("si_config", "DB_POOL") + ".schema");
		try (Connection conn = YFSContext.openConnection()) {
			DatabaseMetaData meta = conn.getMetaData();
			String table = meta.storesLowerCaseIdentifiers() ? tableName.toLowerCase()
					: meta.storesUpperCaseIdentifiers() ? tableName.toUpperCase() : tableName;
			if (schema != null) {
				schema = meta.storesLowerCaseIdentifiers() ? schema.toLowerCase()
						: meta.storesUpperCaseIdentifiers() ? schema.toUpperCase() : schema;
			}
			List<String[]> keyColumns = new ArrayList<String[]>();
			try (ResultSet rs = meta.getPrimaryKeys(null, schema, table)) {
				while (rs.next()) {
					keyColumns.add(new String[] { rs.getString("COLUMN_NAME").toUpperCase(), rs.getString("KEY_SEQ") });
				}
			}
			if (keyColumns.isEmpty()) {
				return null;
			}
			keyColumns.sort((a, b) -> Integer.parseInt(a[1]) - Integer.parseInt(b[1]));
			Map<String, String> primaryKey = new LinkedHashMap<String, String>();
			for (String[] column : keyColumns) {
				primaryKey.put(toAttrName(column[0]), column[0]);
			}
			return new YFCEntityDBHome(tableName.toUpperCase(), primaryKey);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the metadata of table " + tableName, e);
		}
	}

	/** A column name in the platform's attribute form: ORDER_HEADER_KEY -> OrderHeaderKey. */
	static String toAttrName(String columnName) {
		StringBuilder name = new StringBuilder();
		for (String part : columnName.toLowerCase().split("_")) {
			if (!part.isEmpty()) {
				name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
			}
		}
		return name.toString();
	}
}
