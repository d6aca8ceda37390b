/*
 * Stand-in for the host platform's YFSInitializer: loads the entity repository.
 */
package com.pelmevel.yfs.japi.util;

import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;

public class YFSInitializer {

	public static void initializeEntityRepository() {
		YFCEntityRepositoryImpl.getInstance();
	}
}
