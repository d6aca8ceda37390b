/*
 * Stand-in support for the host platform's generated DB homes (com.pelmevel.shared.dbclasses): the
 * rows of one table, selected, counted, inserted and updated over the context's JDBC connection with
 * bind parameters. The first column is the primary key; an attribute's XML name is its column name
 * in the platform's form (ROWS_EXTRACTED -> RowsExtracted).
 */
package com.pelmevel.yfc.dblayer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCException;

public abstract class YFCDBTableHome<T extends YFCDBRecord> {

	private static final AtomicLong sequence = new AtomicLong(new Random().nextInt(10000000));

	private final String tableName;
	private final String keyColumn;
	private final Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();

	/** A column of the table. */
	public static class Attribute {
		private final String columnName;

		Attribute(String columnName) {
			this.columnName = columnName;
		}

		public String getColumnName() {
			return columnName;
		}
	}

	protected YFCDBTableHome(String tableName, String... columns) {
		this.tableName = tableName;
		this.keyColumn = columns[0];
		for (String column : columns) {
			attributes.put(YFCEntityDBHome.toAttrName(column), new Attribute(column));
		}
	}

	protected abstract T newRecord();

	/** The attribute of that XML name, or null. */
	public Attribute getAttribute(String xmlName) {
		return attributes.get(xmlName);
	}

	/** The row of that key, locked until the context's transaction ends; null when there is none. */
	public T selectWithPKForUpd(YFSContext ctx, String key) {
		List<T> rows = select(ctx, "*", new PLTQueryBuilder().appendString(keyColumn, "=", key), 1, " FOR UPDATE");
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** At most max rows matching the condition (all rows when it is empty), by key. */
	public List<T> listWithWhere(YFSContext ctx, PLTQueryBuilder where, int max) {
		return select(ctx, "*", where, max, "");
	}

	/** As listWithWhere, with only the attributes of those XML names read. */
	public List<T> listWithWhere(YFSContext ctx, PLTQueryBuilder where, int max, Set<String> xmlNames) {
		List<String> columns = new ArrayList<String>();
		for (String xmlName : xmlNames) {
			columns.add(attributes.get(xmlName).getColumnName());
		}
		return select(ctx, String.join(", ", columns), where, max, "");
	}

	public int countWithWhere(YFSContext ctx, PLTQueryBuilder where) {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT COUNT(*) FROM " + tableName + where(where))) {
			where.bind(ps);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new YFCException(e);
		}
	}

	/** Inserts the record, with a new key when it has none. */
	public void insert(YFSContext ctx, T record) {
		if (record.values.get(keyColumn) == null) {
			record.set(keyColumn, new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
					+ String.format("%07d", sequence.incrementAndGet() % 10000000));
		}
		List<Object> values = new ArrayList<Object>(record.values.values());
		String columns = String.join(", ", record.values.keySet());
		execute(ctx, "INSERT INTO " + tableName + " (" + columns + ") VALUES (" + "?, ".repeat(values.size() - 1) + "?)", values);
		record.home = this;
		record.ctx = ctx;
		record.changed.clear();
	}

	void update(YFCDBRecord record) {
		if (record.changed.isEmpty()) {
			return;
		}
		List<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
		for (String column : record.changed) {
			sql.append(values.isEmpty() ? "" : ", ").append(column).append(" = ?");
			values.add(record.values.get(column));
		}
		values.add(record.values.get(keyColumn));
		execute(record.ctx, sql.append(" WHERE ").append(keyColumn).append(" = ?").toString(), values);
		record.changed.clear();
	}

	private static String where(PLTQueryBuilder where) {
		return where.getSQL().trim().isEmpty() ? "" : " WHERE " + where.getSQL();
	}

	private List<T> select(YFSContext ctx, String columns, PLTQueryBuilder where, int max, String suffix) {
		String sql = "SELECT " + columns + " FROM " + tableName + where(where) + " ORDER BY " + keyColumn + suffix;
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			where.bind(ps);
			ps.setMaxRows(max);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				List<T> rows = new ArrayList<T>();
				while (rs.next()) {
					T record = newRecord();
					record.home = this;
					record.ctx = ctx;
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						Object value = rs.getObject(i);
						if (value instanceof Timestamp) {
							value = YTimestamp.newTimestamp(((Timestamp) value).getTime());
						} else if (value != null && meta.getColumnType(i) == Types.CHAR) {
							value = ((String) value).stripTrailing();
						}
						record.values.put(meta.getColumnName(i).toUpperCase(), value);
					}
					rows.add(record);
				}
				return rows;
			}
		} catch (SQLException e) {
			throw new YFCException(e);
		}
	}

	private static void execute(YFSContext ctx, String sql, List<Object> values) {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++) {
				Object value = values.get(i);
				ps.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new YFCException(e);
		}
	}
}
