/*
 * Stand-in for the host platform's generated DB home of YFS_DATA_EXTRACT_COLUMN.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Data_Extract_Column;
import com.pelmevel.yfc.dblayer.YFCDBTableHome;

public class YFS_Data_Extract_ColumnDBHome extends YFCDBTableHome<YFS_Data_Extract_Column> {

	private static final YFS_Data_Extract_ColumnDBHome instance = new YFS_Data_Extract_ColumnDBHome();

	private YFS_Data_Extract_ColumnDBHome() {
		super("YFS_DATA_EXTRACT_COLUMN", "DATA_EXTRACT_COLUMN_KEY", "DATA_EXTRACT_CONFIG_KEY", "COLUMN_NAME");
	}

	public static YFS_Data_Extract_ColumnDBHome getInstance() {
		return instance;
	}

	@Override
	protected YFS_Data_Extract_Column newRecord() {
		return new YFS_Data_Extract_Column();
	}
}
