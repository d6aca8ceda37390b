/*
 * Stand-in for the host platform's YFCPostCommitListener: told after a commit or rollback whether
 * the transaction succeeded.
 */
package com.pelmevel.yfc.dblayer;

public interface YFCPostCommitListener {

	void afterCommit(YFCDBContext ctx, boolean success);
}
