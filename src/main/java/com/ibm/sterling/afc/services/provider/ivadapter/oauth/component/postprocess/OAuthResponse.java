package com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess;

import java.util.Date;

/**
 * OAuth Response defines a domain model for the information returned by an OAuth server, and is
 * consumed by a corresponding Request Stamper which applies the OAuth information to the caller's
 * subsequent requests. This interface keeps OAuth response producers decoupled from the OAuth
 * response consumers.
 */
public interface OAuthResponse {

    /**
     * Used by a request stamper to find the access token to be applied to an HTTP request.
     *
     * @return Access token issued by the OAuth server.
     */
    public String getAccessToken();

    /**
     * Used to find the refresh token issued alongside the access token, if any.
     *
     * @return Refresh token issued by the OAuth server, or null if none was issued.
     */
    public String getRefreshToken();

    /**
     * Used by a component that creates a request stamper to find information about
     * how to apply the corresponding access token to the given HTTP request.
     *
     * @return Type of the issued access token.
     */
    public String getTokenType();

    /**
     * Used by a component that creates a request stamper to find information about
     * the validity of the access token over time.
     *
     * @return Expiration time of the access token.
     */
    public Date getExpiryDate();

}
