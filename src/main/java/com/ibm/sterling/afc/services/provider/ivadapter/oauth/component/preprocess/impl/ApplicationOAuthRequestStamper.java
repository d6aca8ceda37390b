/*
 * Adds OAuth client credentials to an outgoing token request. Each call to perform reads the grant
 * type, client ID, client secret and encoding flag from their properties, and rejects the request
 * if any of the first three is null. It then adds a grant_type form parameter and sends the ID and
 * secret either as a Basic Authorization header or as two more form parameters. Because values are
 * read on each call and refresh returns the same instance, a token response never changes what is
 * stamped.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.preprocess.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.Property;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.impl.FixedProperty;
import com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess.OAuthResponse;
import com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.preprocess.OAuthRequestStamper;

import javax.xml.bind.DatatypeConverter;

/**
 * Request Stamper which chooses whether or not to use the Basic Authorization or
 * the Client ID and Client Secret as the form parameters.
 */
public class ApplicationOAuthRequestStamper implements OAuthRequestStamper<Request, ApplicationOAuthRequestStamper.OAuthRequestInformationInvalidException> {

	/**
	 * Each property is read again on every perform, so its value may change between requests
	 * without rebuilding the stamper.
	 */
	private final Property<String, ? extends RuntimeException> grantType;
    private final Property<String, ? extends RuntimeException> clientId;
    private final Property<String, ? extends RuntimeException> clientSecret;
    private final Property<Boolean, ? extends RuntimeException> encodeCredentials;

    public ApplicationOAuthRequestStamper(
    		Property<String, ? extends RuntimeException> clientId, 
			Property<String, ? extends RuntimeException> clientSecret, 
			Property<Boolean, ? extends RuntimeException> encodeCredentials)  {
    	// Fixes the grant type to client_credentials; the protected constructor lets a subclass
    	// supply another one.
    	this(new FixedProperty<String>("client_credentials"), clientId, clientSecret, encodeCredentials);
    }
    
    protected ApplicationOAuthRequestStamper(
    		Property<String, ? extends RuntimeException> grantType, 
			Property<String, ? extends RuntimeException> clientId, 
			Property<String, ? extends RuntimeException> clientSecret, 
			Property<Boolean, ? extends RuntimeException> encodeCredentials)  {
        this.grantType = grantType;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.encodeCredentials = encodeCredentials;
    }

    @Override
    public void perform(Request input) {

    	// Perform some sanity checks on the client ID, client secret and grant type.
    	if (this.clientId.getValue() == null) {
    		throw new OAuthRequestInformationInvalidException("OAuth Client ID Unset");
    	}
    	if (this.clientSecret.getValue() == null) {
    		throw new OAuthRequestInformationInvalidException("OAuth Client Secret Unset");
    	}
    	if (this.grantType.getValue() == null) {
    		throw new OAuthRequestInformationInvalidException("OAuth Grant Type Unset");
    	}
    	Boolean shouldEncodeCredentials = this.encodeCredentials.getValue();
    	
    	// Inject in the grant type.
    	input.getParameters().add(new KVPair<String, String>("grant_type", this.grantType.getValue()));
    	
    	// Only an explicit false selects form parameters. For ID app and secret pw the header
    	// value is Basic YXBwOnB3, the Base64 of app:pw encoded in the platform default charset.
    	if (shouldEncodeCredentials == null || shouldEncodeCredentials == true) {
    		// An unset value defaults to Basic Authorization.
    		String encodedCredentials = DatatypeConverter.printBase64Binary((this.clientId.getValue() + ":" + this.clientSecret.getValue()).getBytes());
    		input.getHeaders().add(new KVPair<String, String>("Authorization", "Basic "+encodedCredentials));
    	} else {
    		// Otherwise the client id and the client secret are sent as form parameters.
    		input.getParameters().add(new KVPair<String, String>("client_id", this.clientId.getValue()));
    		input.getParameters().add(new KVPair<String, String>("client_secret", this.clientSecret.getValue()));
    	}
    	
    }
    
    /**
     * Ignores the response and returns this same instance, since the stamped values come only from
     * the configured properties.
     */
    @Override
    public ApplicationOAuthRequestStamper refresh(OAuthResponse response) {
    	// Not applicable for managed-property configuration.
        return this;
    }

    @Override
    public String toString() {
        return "OAuth Request Attribute Stamper";
    }

    /**
     * Unchecked, so perform can throw it without declaring it.
     */
    public static class OAuthRequestInformationInvalidException extends RuntimeException {

        private static final long serialVersionUID = 1L;
        
        public OAuthRequestInformationInvalidException(String message) {
            super(message);
        }

    }

}
