/*
 * Stand-in for the host platform's YFSException: an API error whose message is the error XML.
 */
package com.pelmevel.yfs.japi;

public class YFSException extends Exception {

	private static final long serialVersionUID = 1L;

	public YFSException(String errorXml) {
		super(errorXml);
	}
}
