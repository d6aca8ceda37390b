/*
 * Stand-in for the host platform's generated DB home of YFS_DATA_EXTRACT_JOB.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Data_Extract_Job;
import com.pelmevel.yfc.dblayer.YFCDBTableHome;

public class YFS_Data_Extract_JobDBHome extends YFCDBTableHome<YFS_Data_Extract_Job> {

	private static final YFS_Data_Extract_JobDBHome instance = new YFS_Data_Extract_JobDBHome();

	private YFS_Data_Extract_JobDBHome() {
		super("YFS_DATA_EXTRACT_JOB", "DATA_EXTRACT_JOB_KEY", "DATA_EXTRACT_CONFIG_KEY", "RUN_AT", "STATUS", "ROWS_EXTRACTED",
				"AVERAGE_ROW_LENGTH", "FILE_TRANSFER_SIZE", "FILE_TRANSFER_TIME");
	}

	public static YFS_Data_Extract_JobDBHome getInstance() {
		return instance;
	}

	@Override
	protected YFS_Data_Extract_Job newRecord() {
		return new YFS_Data_Extract_Job();
	}
}
