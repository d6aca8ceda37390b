/*
 * Stand-in for the host platform's YFCDBContextListener: called before a context commits; an
 * exception aborts the commit.
 */
package com.pelmevel.yfc.dblayer;

import java.sql.SQLException;

public interface YFCDBContextListener {

	void beforeCommit(YFCDBContext ctx) throws SQLException;
}
