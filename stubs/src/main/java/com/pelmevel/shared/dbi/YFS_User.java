/*
 * Stand-in for the host platform's entity of a YFS_USER row.
 */
package com.pelmevel.shared.dbi;

public class YFS_User {

	private final String loginid;

	public YFS_User(String loginid) {
		this.loginid = loginid;
	}

	public String getLoginid() {
		return loginid;
	}
}
