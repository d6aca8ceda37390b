/*
 * Stand-in for the host platform's generated DB home of YFS_DATA_EXTRACT_CONFIG.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Data_Extract_Config;
import com.pelmevel.yfc.dblayer.YFCDBTableHome;

public class YFS_Data_Extract_ConfigDBHome extends YFCDBTableHome<YFS_Data_Extract_Config> {

	private static final YFS_Data_Extract_ConfigDBHome instance = new YFS_Data_Extract_ConfigDBHome();

	private YFS_Data_Extract_ConfigDBHome() {
		super("YFS_DATA_EXTRACT_CONFIG", "DATA_EXTRACT_CONFIG_KEY", "TASK_ID", "TABLE_NAME", "RUNNING_STATUS", "NEXT_RUN", "NEXT_STARTTS",
				"FIRST_RUN_EXTRACT_IN_DAYS", "FREQUENCY_IN_HOURS", "FREQUENCY_IN_MINUTES");
	}

	public static YFS_Data_Extract_ConfigDBHome getInstance() {
		return instance;
	}

	@Override
	protected YFS_Data_Extract_Config newRecord() {
		return new YFS_Data_Extract_Config();
	}
}
