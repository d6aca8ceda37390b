/*
 * Holds the four values of an OAuth token response in final fields. The constructor stores each
 * argument as given, with no null or range checks, and each getter returns its stored value
 * unchanged. The expiry Date reference itself is stored, not a copy.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess.OAuthResponse;

import java.util.Date;

/**
 * Default OAuth Response is a simplified domain model for an extremely simple OAuth server responding
 * in simple terms.
 */
public class DefaultOAuthResponse implements OAuthResponse {

    private final String accessToken;
    private final String refreshToken;
    private final String tokenType;
    private final Date expiryDate;
    
    public DefaultOAuthResponse(String accessToken, String refreshToken, String tokenType, Date expiryDate) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
        this.expiryDate = expiryDate;
    }
    
    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String getTokenType() {
        return tokenType;
    }

    @Override
    public Date getExpiryDate() {
        return expiryDate;
    }
    
    @Override
    public String toString() {
        
        // Joins the four labelled values in field order with no separator between entries; a null
        // field prints as the text null.
        return "Access Token : " + this.getAccessToken() +
               "Refresh Token: " + this.getRefreshToken() +
               "Token Type   : " + this.getTokenType() +
               "Expiry Date  : " + this.getExpiryDate();
        
    }
    
}
