/*
 * Stand-in for the host platform's generated DB home of YFS_USER.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.yfc.dblayer.YFCDBTableHome;

public class YFS_UserDBHome extends YFCDBTableHome<YFS_User> {

	private static final YFS_UserDBHome instance = new YFS_UserDBHome();

	private YFS_UserDBHome() {
		super("YFS_USER", "USER_KEY", "LOGINID", "CONTACTADDRESS_KEY");
	}

	public static YFS_UserDBHome getInstance() {
		return instance;
	}

	@Override
	protected YFS_User newRecord() {
		return new YFS_User();
	}
}
