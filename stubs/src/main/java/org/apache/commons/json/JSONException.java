/*
 * Stand-in for the JSON library the host platform ships (no registry serves it): its exception.
 */
package org.apache.commons.json;

public class JSONException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
