package com.ibm.sterling.afc.jwt.auth.claimparserfactory;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.PLTJWT;
import com.ibm.sterling.afc.jwt.auth.claimparser.EndpointEnabledClaimsParser;
import com.ibm.sterling.afc.jwt.auth.claimparser.IPLTJWTClaimsParser;

/**
 * Chooses the claims parser for a verified JWT; every token is read through the endpoint's
 * settings.
 */
public class PLTClaimsParserFactory {

	private static final PLTClaimsParserFactory instance = new PLTClaimsParserFactory();

	private final IPLTJWTClaimsParser parser = new EndpointEnabledClaimsParser();

	public static PLTClaimsParserFactory getInstance() {
		return instance;
	}

	public IPLTJWTClaimsParser getClaimParser(PLTJWT.Body body, EndpointConfig endpoint) {
		return parser;
	}
}
