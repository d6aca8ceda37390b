package com.ibm.sterling.afc.restx;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ends a REST call with an HTTP status. It carries the error attributes (ErrorCode,
 * ErrorDescription, ...), further details (more info) and response headers for the error body.
 */
public class ServletResponseException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final int status;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Map<String, String> moreInfo = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public ServletResponseException(int status) {
		this(status, null);
	}

	public ServletResponseException(int status, Throwable cause) {
		super("HTTP " + status, cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/** A null value removes the attribute. */
	public void setAttribute(String name, String value) {
		if (value == null) attributes.remove(name);
		else attributes.put(name, value);
	}

	public boolean hasMoreInfo() {
		return !moreInfo.isEmpty();
	}

	public Map<String, String> getMoreInfo() {
		return moreInfo;
	}

	public void setMoreInfo(String name, String value) {
		moreInfo.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}
}
