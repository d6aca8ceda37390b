/*
 * Stand-in for the host platform's generated entity of YFS_DATA_EXTRACT_CONFIG: one table of one
 * extract task, with its schedule and the window already extracted.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBRecord;

public class YFS_Data_Extract_Config extends YFCDBRecord {

	public String getData_Extract_Config_Key() {
		return getString("DATA_EXTRACT_CONFIG_KEY");
	}

	public String getTask_Id() {
		return getString("TASK_ID");
	}

	public String getTable_Name() {
		return getString("TABLE_NAME");
	}

	public String getRunning_Status() {
		return getString("RUNNING_STATUS");
	}

	public void setRunning_Status(String status) {
		set("RUNNING_STATUS", status);
	}

	public YTimestamp getNext_Run() {
		return getYTimestamp("NEXT_RUN");
	}

	public void setNext_Run(YTimestamp nextRun) {
		set("NEXT_RUN", nextRun);
	}

	public YTimestamp getNext_Startts() {
		return getYTimestamp("NEXT_STARTTS");
	}

	public void setNext_Startts(YTimestamp nextStartts) {
		set("NEXT_STARTTS", nextStartts);
	}

	public Number getFirst_Run_Extract_In_Days() {
		return getNumber("FIRST_RUN_EXTRACT_IN_DAYS");
	}

	public Number getFrequency_In_Hours() {
		return getNumber("FREQUENCY_IN_HOURS");
	}

	public Number getFrequency_In_Minutes() {
		return getNumber("FREQUENCY_IN_MINUTES");
	}
}
