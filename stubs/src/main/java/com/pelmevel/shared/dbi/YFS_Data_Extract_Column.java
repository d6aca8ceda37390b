/*
 * Stand-in for the host platform's generated entity of YFS_DATA_EXTRACT_COLUMN: one column that a
 * config extracts.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBRecord;

public class YFS_Data_Extract_Column extends YFCDBRecord {

	public String getColumn_Name() {
		return getString("COLUMN_NAME");
	}
}
