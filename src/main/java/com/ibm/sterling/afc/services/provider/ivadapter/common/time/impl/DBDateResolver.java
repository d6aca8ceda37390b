/*
 * Each getNow call asks the held YFCDBContext for its database date instead of reading the JVM
 * clock, so the result depends entirely on that context.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.time.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.time.DateResolver;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.util.Date;

/**
 * Returns the database specific date.
 */
public class DBDateResolver implements DateResolver {

	/**
	 * Supplied once by the constructor and used for every getNow call.
	 */
	private final YFCDBContext context;
	
	public DBDateResolver(YFCDBContext context) {
		this.context = context;
	}
	
	@Override
	public Date getNow() {
		return getContext().getDBDate();
	}
	
	@Override
	public String toString() {
		return "Database Date Resolver";
	}
	
	protected YFCDBContext getContext() {
		return this.context;
	}
}
