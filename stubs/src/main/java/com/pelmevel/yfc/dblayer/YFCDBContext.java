/*
 * Stand-in for the host platform's YFCDBContext: a database transaction and its commit listeners.
 */
package com.pelmevel.yfc.dblayer;

import java.util.Date;

public interface YFCDBContext {

	void addListener(YFCDBContextListener listener);

	void addPostCommitListener(YFCPostCommitListener listener);

	Date getDBDate();
}
