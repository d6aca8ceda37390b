/*
 * Stand-in for the host platform's generated entity of YFS_USER: a user.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBRecord;

public class YFS_User extends YFCDBRecord {

	public String getLoginid() {
		return getString("LOGINID");
	}
}
