package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;

import java.util.List;

/**
 * Holds one HTTP response: status, headers and body, all fixed when it is created.
 */
public class DefaultResponse implements Response {

	private final int status;
	private final List<KVPair<String, String>> headers;
	private final String body;

	public DefaultResponse(final int status, final List<KVPair<String, String>> headers, final String body) {
		this.status = status;
		this.headers = headers;
		this.body = body;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public List<KVPair<String, String>> getHeaders() {
		return headers;
	}

	@Override
	public String getBody() {
		return body;
	}

	/**
	 * Plain text rather than a rendered document, so that a response the document transformer
	 * rejects can still be shown in that transformer's message.
	 */
	@Override
	public String toString() {
		return "Status: " + getStatus() + "\nHeaders: " + getHeaders() + "\nBody:\n" + getBody();
	}
}
