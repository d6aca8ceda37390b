/*
 * Stand-in for the host platform's generated entity of YFS_DATA_EXTRACT_JOB: the outcome of one
 * extract job of one run (RUN_AT) of a config.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBRecord;

public class YFS_Data_Extract_Job extends YFCDBRecord {

	public void setData_Extract_Config_Key(String key) {
		set("DATA_EXTRACT_CONFIG_KEY", key);
	}

	public void setRun_At(YTimestamp runAt) {
		set("RUN_AT", runAt);
	}

	public void setStatus(String status) {
		set("STATUS", status);
	}

	public Number getRows_Extracted() {
		return getNumber("ROWS_EXTRACTED");
	}

	public void setRows_Extracted(long rows) {
		set("ROWS_EXTRACTED", rows);
	}

	public Number getAverage_Row_Length() {
		return getNumber("AVERAGE_ROW_LENGTH");
	}

	public void setAverage_Row_Length(long length) {
		set("AVERAGE_ROW_LENGTH", length);
	}

	public Number getFile_Transfer_Size() {
		return getNumber("FILE_TRANSFER_SIZE");
	}

	public void setFile_Transfer_Size(long bytes) {
		set("FILE_TRANSFER_SIZE", bytes);
	}

	public Number getFile_Transfer_Time() {
		return getNumber("FILE_TRANSFER_TIME");
	}

	public void setFile_Transfer_Time(long millis) {
		set("FILE_TRANSFER_TIME", millis);
	}
}
