/*
 * Supplies the current date from whichever source an implementation uses.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.time;

import java.util.Date;

public interface DateResolver {

	public Date getNow();
}
