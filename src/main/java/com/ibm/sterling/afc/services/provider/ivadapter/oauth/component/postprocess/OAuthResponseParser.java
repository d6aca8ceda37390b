package com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

/**
 * OAuth Response Parser defines a generic contract for an OAuth Function which transforms an instance
 * of an HTTP Response into an instance of an OAuth Response.
 */
public interface OAuthResponseParser<I extends Response, O extends OAuthResponse, E extends Exception> extends Function<I, O, E> {}
