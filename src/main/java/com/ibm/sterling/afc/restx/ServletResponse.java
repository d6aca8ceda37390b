/*
 * A mutable holder where the status is fixed at construction and the body, content type and output
 * encoding are set later; headers are kept in insertion order.
 */
package com.ibm.sterling.afc.restx;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of one REST call as RestServlet writes it: status, headers, body, content type and
 * the encoding of the body.
 */
public class ServletResponse {
	private final int statusCode;
	/**
	 * LinkedHashMap keeps headers in the order they were added; a later addHeaders entry replaces
	 * an earlier one of the same name.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String body;
	private String contentType;
	private EncodingUtil.Encoding outputEncoding;

	public ServletResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Returns the live map, so callers can add headers to it directly.
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	public void addHeaders(Map<String, String> more) {
		headers.putAll(more);
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public EncodingUtil.Encoding getOutputEncoding() {
		return outputEncoding;
	}

	public void setOutputEncoding(EncodingUtil.Encoding outputEncoding) {
		this.outputEncoding = outputEncoding;
	}
}
