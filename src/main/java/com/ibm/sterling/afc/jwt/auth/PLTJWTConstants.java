package com.ibm.sterling.afc.jwt.auth;

/**
 * Constants for JWT-Based Authentication
 */

public interface PLTJWTConstants {
	
	// JWT claim names 
	
	String CLAIM_ISSUER = "iss";
	String CLAIM_SUBJECT = "sub";
	String CLAIM_AUDIENCE = "aud";
	String CLAIM_EXPIRATION = "exp";
	String CLAIM_ISSUEDAT = "iat";
	
	// JWT header names
	
	String HEADER_ALGORITHM = "alg";
	String HEADER_KEYID = "kid";
	
	// Algorithms 
	String RSA = "RSA";
	String ALG_RSA_256 = "RS256";
	String ALG_RSA_384 = "RS384";
	String ALG_RSA_512 = "RS512";
	
	// Trust-store properties and values for JWT authentication 
	String JWT_TRUST_STORE = "ycp.jwt.auth.trustStore";
	String JWT_TRUST_STORE_PASS = "ycp.jwt.auth.trustStorePassword";
	String JAVA_TRUST_STORE = "javax.net.ssl.trustStore";
	String JAVA_TRUST_STORE_PASS = "javax.net.ssl.trustStorePassword";
	
	String KEYSTORE_TYPE_JKS = "JKS";
	
	// Strings 
	String COMMA_STR = ",";
	String COLON_STR = ":";
	
	// Public key decorations 
	String BEGIN_PUBKEY = "-----BEGIN PUBLIC KEY-----";
	String END_PUBKEY = "-----END PUBLIC KEY-----";

}
