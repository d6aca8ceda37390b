/*
 * Stand-in for the host platform's DB home of the table YFS_PERSON_INFO: names the table.
 */
package com.pelmevel.shared.dbclasses;

public class YFS_Person_InfoDBHome {

	private static final YFS_Person_InfoDBHome instance = new YFS_Person_InfoDBHome();

	public static YFS_Person_InfoDBHome getInstance() {
		return instance;
	}

	public String getTableName() {
		return "YFS_PERSON_INFO";
	}
}
