/*
 * Stand-in for the host platform's DB home of the table YFS_USER: lists rows by a WHERE clause on
 * the context's JDBC connection.
 */
package com.pelmevel.shared.dbclasses;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

public class YFS_UserDBHome {

	private static final YFS_UserDBHome instance = new YFS_UserDBHome();

	public static YFS_UserDBHome getInstance() {
		return instance;
	}

	/** At most maxRows users matching the WHERE clause. */
	public List<YFS_User> listWithWhere(YFSContext ctx, PLTQueryBuilder where, int maxRows) throws SQLException {
		List<YFS_User> users = new ArrayList<YFS_User>();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT LOGINID FROM YFS_USER WHERE " + where.getSQL())) {
			where.bind(ps);
			ps.setMaxRows(maxRows);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					users.add(new YFS_User(rs.getString("LOGINID")));
				}
			}
		}
		return users;
	}
}
