package com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.preprocess;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.strategy.Strategy;
import com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess.OAuthResponse;

/**
 * Defines a common strategy for stamping OAuth information on to a Request. The strategies throw
 * exceptions so that conditions preventing the stamp from being applied can be detected.
 * 
 * @param <T> REST Request
 * @param <E> Failure situations from the specific implementations of the strategy. 
 */
public interface OAuthRequestStamper<T extends Request, E extends Exception> extends Strategy<T, E> {

    /**
     * Accepts an OAuth Response and returns an OAuth Stamper incorporating the latest
     * information from the server.
     *
     * @param response OAuth Response which conveys information for a newly minted OAuth Grant Token.
     * @return Stamping Strategy reflecting the information in the input response.
     */
    public OAuthRequestStamper<T, E> refresh(OAuthResponse response);

}
