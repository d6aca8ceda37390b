/*
 * Stand-in for the host platform's YIFClientCreationException: an API client could not be made.
 */
package com.pelmevel.interop.japi;

public class YIFClientCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public YIFClientCreationException(String message) {
		super(message);
	}
}
