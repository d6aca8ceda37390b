package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.type;

/**
 * The HTTP methods a REST endpoint routes by; each constant is named exactly as the method.
 */
public enum REST_ACTION {
	GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS, TRACE
}
