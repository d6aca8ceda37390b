/*
 * Stand-in for the host platform's default log factory: hands out YFCLogCategory loggers.
 */
package com.pelmevel.yfc.log;

import com.obbenor.baseutil.log.ISCILogFactory;
import com.obbenor.woodstock.util.frame.log.base.ISCILogger;

public class YFCLogCategoryFactory implements ISCILogFactory {

	public ISCILogger getLogger(String category) {
		return YFCLogCategory.instance(category);
	}
}
