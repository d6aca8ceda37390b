/*
 * Stand-in for the host platform's YCPContext: the context a program or agent runs in, on the
 * JDBC connection of YFSContext, with named values and a fixed database time when one is set.
 */
package com.pelmevel.ycp.core;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.pelmevel.shared.ycp.YFSContext;

public class YCPContext extends YFSContext {

	private final String userId;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private String tokenId;
	private boolean systemCall;
	private Date dbTime;

	public YCPContext(String userId, String progId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setTokenID(String tokenId) {
		this.tokenId = tokenId;
	}

	public void setSystemCall(boolean systemCall) {
		this.systemCall = systemCall;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	/** The database time fixed by setDBTime, else the database's current time. */
	@Override
	public Date getDBDate() {
		return dbTime != null ? dbTime : super.getDBDate();
	}

	public void setDBTime(Date dbTime) {
		this.dbTime = dbTime;
	}
}
