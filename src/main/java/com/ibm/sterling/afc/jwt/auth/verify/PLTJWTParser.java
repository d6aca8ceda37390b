/*
 * Splits a token at its dots, base64url-decodes header and claims into JSON maps and the signature
 * into bytes, finds a certificate under the header's kid in a trust store read from disk on every
 * call, checks the signature with the header's RSA algorithm and rejects an expired exp. Each
 * failure surfaces as PLTJWTVerificationException.
 */
package com.ibm.sterling.afc.jwt.auth.verify;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.PLTJWT;
import com.ibm.sterling.afc.jwt.auth.PLTJWTConstants;
import com.obbenor.woodstock.util.frame.Manager;

import org.apache.commons.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Map;

/**
 * Parses a compact signed JWT and verifies it: an RSA signature (RS256, RS384, RS512) by the
 * public key stored under the token's kid in the JWT trust store (else the Java trust store), and
 * the expiry time.
 */
public class PLTJWTParser implements PLTJWTConstants {

	private static final PLTJWTParser instance = new PLTJWTParser();

	/** One trust store serves every endpoint. */
	public static PLTJWTParser getInstance(EndpointConfig endpoint) {
		return instance;
	}

	@SuppressWarnings("unchecked")
	public PLTJWT parseSignedJwt(String jwt) {
		// Limit -1 keeps trailing empty parts, so "a.b." counts as three parts with an empty
		// signature; null gives none and the same error.
		String[] parts = jwt == null ? new String[0] : jwt.split("\\.", -1);
		if (parts.length != 3) {
			throw new PLTJWTVerificationException("not a signed JWT");
		}
		Map<String, Object> header;
		Map<String, Object> claims;
		byte[] signature;
		try {
			Base64.Decoder decoder = Base64.getUrlDecoder();
			header = new JSONObject(new String(decoder.decode(parts[0]), StandardCharsets.UTF_8));
			claims = new JSONObject(new String(decoder.decode(parts[1]), StandardCharsets.UTF_8));
			signature = decoder.decode(parts[2]);
		} catch (RuntimeException e) {
			throw new PLTJWTVerificationException("malformed JWT: " + e.getMessage(), e);
		}
		PLTJWT parsed = new PLTJWT(header, claims);
		String kid = parsed.getJWTHeader().getKeyId();
		Certificate cert;
		try {
			// A token without kid is looked up under an empty alias.
			cert = loadTrustStore().getCertificate(kid == null ? "" : kid);
		} catch (Exception e) {
			throw new PLTJWTVerificationException("cannot read the JWT trust store: " + e.getMessage(), e);
		}
		if (cert == null) {
			throw new PLTJWTVerificationException("unknown key id: " + kid);
		}
		try {
			Signature verifier = Signature.getInstance(getSignatureAlgorithm((String) header.get(HEADER_ALGORITHM)));
			verifier.initVerify(cert.getPublicKey());
			// The signed input is the first two parts as received, not re-encoded from the maps.
			verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
			if (!verifier.verify(signature)) {
				throw new PLTJWTVerificationException("invalid signature");
			}
		} catch (PLTJWTVerificationException e) {
			throw e;
		} catch (Exception e) {
			throw new PLTJWTVerificationException("invalid signature: " + e.getMessage(), e);
		}
		Object exp = claims.get(CLAIM_EXPIRATION);
		// exp is in seconds: with now at 1000 s, exp 1000 is already expired and 1001 is not; a
		// missing or non-numeric exp skips the check.
		if (exp instanceof Number && System.currentTimeMillis() / 1000 >= ((Number) exp).longValue()) {
			throw new PLTJWTVerificationException("token expired");
		}
		return parsed;
	}

	/** The JCA name of an RSA JWT algorithm. */
	public static String getSignatureAlgorithm(String alg) {
		if (ALG_RSA_256.equals(alg) || ALG_RSA_384.equals(alg) || ALG_RSA_512.equals(alg)) {
			// RS384 gives SHA384with followed by the RSA constant.
			return "SHA" + alg.substring(2) + "with" + RSA;
		}
		throw new PLTJWTVerificationException("unsupported algorithm: " + alg);
	}

	private static KeyStore loadTrustStore() throws Exception {
		String path = Manager.getProperty(JWT_TRUST_STORE);
		String password = Manager.getProperty(JWT_TRUST_STORE_PASS);
		// Path and password both come from the JWT store settings or both from the Java trust
		// store settings.
		if (path == null) {
			path = Manager.getProperty(JAVA_TRUST_STORE);
			password = Manager.getProperty(JAVA_TRUST_STORE_PASS);
		}
		if (path == null) {
			throw new IllegalStateException("no trust store is set");
		}
		return loadKeyStore(path, password);
	}

	public static KeyStore loadKeyStore(String path, String password) throws Exception {
		KeyStore store = KeyStore.getInstance(KEYSTORE_TYPE_JKS);
		try (InputStream in = new FileInputStream(path)) {
			// A null password loads the store without checking its integrity.
			store.load(in, password == null ? null : password.toCharArray());
		}
		return store;
	}
}
