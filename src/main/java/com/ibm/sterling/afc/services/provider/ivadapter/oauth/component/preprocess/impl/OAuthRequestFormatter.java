/*
 * Turns any request into a POST to the OAuth token endpoint. execute resolves the configured
 * relative URI against the input request's URI and returns a new request with that target, empty
 * header and parameter lists, and a null body. Nothing else from the input is carried over, and a
 * missing URI on either side is rejected with an unchecked exception.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.preprocess.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.impl.DefaultRequest;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.Property;

import java.net.URI;
import java.util.ArrayList;

/**
 * Resolves a request to an OAuth REST API request; this
 * includes path resolution and conforming the request method to POST
 * with empty headers, parameters and body.
 */
public class OAuthRequestFormatter implements Function<Request, Request, OAuthRequestFormatter.MalformattedRequestException> {

    private final Property<URI, ? extends RuntimeException> oauthRelativePath;

    public OAuthRequestFormatter(Property<URI, ? extends RuntimeException> oauthRelativePath) {
        this.oauthRelativePath = oauthRelativePath;
    }
    
    @Override
    public Request execute(Request input) {
        if ((input.getURI() == null) || (this.getRelativePathProperty().getValue() == null)) {
            throw new MalformattedRequestException("OAuth URI Unresolvable For Request:\n" + input.toString());
        }
        // URI.resolve keeps the base up to its last slash: a base path /api/v1/orders with
        // oauth/token gives /api/v1/oauth/token, while /oauth/token replaces the whole path.
        return new DefaultRequest("POST", input.getURI().resolve(this.getRelativePathProperty().getValue()), new ArrayList<>(), new ArrayList<>(), null);
    }
    
    @Override
    public String toString() {
        return "OAuth Request Formatter";
    }

    /**
     * execute reads the path through this getter, so a subclass can override it to change the
     * target.
     */
    protected Property<URI, ? extends RuntimeException> getRelativePathProperty() {
        return this.oauthRelativePath;
    }

    public static class MalformattedRequestException extends RuntimeException {

        private static final long serialVersionUID = 1L;
        
        public MalformattedRequestException(String message) {
            super(message);
        }

    }

}
