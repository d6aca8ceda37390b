package com.obbenor.baseutil.log;

import com.obbenor.woodstock.util.frame.log.base.ISCILogger;

/**
 * SCILogFactoryService loads implementations by class name, so they need an accessible no-arg
 * constructor.
 */
public interface ISCILogFactory
{
	/**
	 * Given a 'feature-based' category name, get the appropriate logger instance.
	 * Typically - each logging category handles a separate feature of the application.
	 *
	 * The 'feature-based' category name is a string with '.' separators - of the form
	 * "Woodstock.feature1.feature2.feature3.do-something"
	 *
	 * Categories in this "Subject area" style hierarchy follow inheritance rules.
	 *
	 * @param category The category name to look for
	 * @return The Logger instance that can be used for logging for this category.
	 */
	public ISCILogger getLogger(String category);
}
