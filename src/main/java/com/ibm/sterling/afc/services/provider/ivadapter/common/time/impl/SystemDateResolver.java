/*
 * Returns the JVM clock's time as a new Date on each getNow call, so callers may change it freely.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.time.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.time.DateResolver;

import java.util.Date;

public class SystemDateResolver implements DateResolver {

	@Override
	public Date getNow() {
		return new Date();
	}
	
	@Override
	public String toString() {
		return "System Date Resolver";
	}
}
