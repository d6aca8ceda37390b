/*
 * Keeps the decoded header and claim maps of a token behind Header and Body views, which hold the
 * given maps as they are and read the key id and issuer from them by name.
 */
package com.ibm.sterling.afc.jwt.auth;

import java.util.Map;

/**
 * A parsed and verified JWT: its header and its body of claims.
 */
public class PLTJWT {

	private final Header header;
	private final Body body;

	public PLTJWT(Map<String, Object> header, Map<String, Object> claims) {
		this.header = new Header(header);
		this.body = new Body(claims);
	}

	public Header getJWTHeader() {
		return header;
	}

	public Body getJWTBody() {
		return body;
	}

	public static class Header {
		private final Map<String, Object> map;

		Header(Map<String, Object> map) {
			this.map = map;
		}

		public String getKeyId() {
			// Null when the header has no kid; a non-string value fails the cast.
			return (String) map.get(PLTJWTConstants.HEADER_KEYID);
		}
	}

	public static class Body {
		private final Map<String, Object> map;

		Body(Map<String, Object> map) {
			this.map = map;
		}

		public String getIssuer() {
			return (String) map.get(PLTJWTConstants.CLAIM_ISSUER);
		}

		public Map<String, Object> getMap() {
			return map;
		}
	}
}
