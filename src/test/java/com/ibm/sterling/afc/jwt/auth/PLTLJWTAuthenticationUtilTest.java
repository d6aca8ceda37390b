/*
 * Checks token verification end to end: each test makes a token through JWTTestKeys, often alters
 * it, passes it to authenticateUser and asserts either the login id returned or the exception type
 * and message. All settings are system properties, so the key setup runs before every test and the
 * settings that tests change are cleared after each one, which keeps one test's expiry or block
 * list out of the next.
 */
package com.ibm.sterling.afc.jwt.auth;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.sterling.afc.jwt.auth.verify.PLTJWTVerificationException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PLTLJWTAuthenticationUtilTest {

	/**
	 * install makes the key stores only on its first call but resets the signing properties every
	 * time, which undoes a signWith to other-key made by an earlier test.
	 */
	@BeforeEach
	void keys() throws Exception {
		JWTTestKeys.install();
	}

	@AfterEach
	void clearSettings() {
		// Only the settings that tests change are cleared; the key store and trust store
		// properties set by install stay in place.
		for (String name : new String[] { "expirySeconds", "blocked.users", "blocked.issuers", "blocked.keyids" }) {
			System.clearProperty("ycp.jwt.auth." + name);
		}
	}

	@Test
	void aCreatedTokenAuthenticatesItsSubject() throws Exception {
		assertEquals("jdoe", PLTLJWTAuthenticationUtil.authenticateUser(JWTTestKeys.token("jdoe", null)));
	}

	@Test
	void aTamperedTokenIsRejected() throws Exception {
		// A compact token is three Base64url parts split on dots (header, claims, signature); the
		// dot is escaped because split takes a regex.
		String[] parts = JWTTestKeys.token("jdoe", null).split("\\.");
		// Swapping the subject in the decoded claims and encoding again without padding gives a
		// well-formed token whose signature no longer fits its payload, hence exactly "invalid
		// signature".
		String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8).replace("jdoe", "admin");
		String tampered = parts[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + parts[2];
		assertEquals("invalid signature", assertThrows(PLTJWTVerificationException.class,
				() -> PLTLJWTAuthenticationUtil.authenticateUser(tampered)).getMessage());
	}

	@Test
	void anUnsignedTokenIsRejected() throws Exception {
		String[] parts = JWTTestKeys.token("jdoe", null).split("\\.");
		// Keeps the real claims but declares alg "none" and leaves the signature empty after the
		// last dot; only the exception type is asserted here.
		String header = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"alg\":\"none\",\"kid\":\"test-key\"}".getBytes(StandardCharsets.UTF_8));
		assertThrows(PLTJWTVerificationException.class, () -> PLTLJWTAuthenticationUtil.authenticateUser(header + "." + parts[1] + "."));
	}

	@Test
	void anExpiredTokenIsRejected() throws Exception {
		// A negative lifetime makes the token expire one second before the time it is issued, so
		// no waiting is needed.
		System.setProperty("ycp.jwt.auth.expirySeconds", "-1");
		String token = JWTTestKeys.token("jdoe", null);
		assertEquals("token expired", assertThrows(PLTJWTVerificationException.class,
				() -> PLTLJWTAuthenticationUtil.authenticateUser(token)).getMessage());
	}

	@Test
	void aTokenOfAnUnknownKeyIdIsRejected() throws Exception {
		// other-key's certificate was never imported into trust.jks, so no key is found for the
		// kid in the header, and the message names it.
		JWTTestKeys.signWith("other.jks", "other-key");
		String token = JWTTestKeys.token("jdoe", null);
		assertEquals("unknown key id: other-key", assertThrows(PLTJWTVerificationException.class,
				() -> PLTLJWTAuthenticationUtil.authenticateUser(token)).getMessage());
	}

	@Test
	void blockedUsersIssuersAndKeysAreRefused() throws Exception {
		// One token, made before any block list is set, serves all three checks; each property is
		// cleared before the next is set, so only one block applies at a time.
		String token = JWTTestKeys.token("jdoe", null);
		// jdoe comes after a comma and a space, so an entry in that position must still match.
		System.setProperty("ycp.jwt.auth.blocked.users", "someone, jdoe");
		assertThrows(PLTJWTPermissionException.class, () -> PLTLJWTAuthenticationUtil.authenticateUser(token));
		System.clearProperty("ycp.jwt.auth.blocked.users");
		System.setProperty("ycp.jwt.auth.blocked.issuers", "afc");
		assertThrows(PLTJWTPermissionException.class, () -> PLTLJWTAuthenticationUtil.authenticateUser(token));
		System.clearProperty("ycp.jwt.auth.blocked.issuers");
		System.setProperty("ycp.jwt.auth.blocked.keyids", "test-key");
		assertThrows(PLTJWTPermissionException.class, () -> PLTLJWTAuthenticationUtil.authenticateUser(token));
	}

	@Test
	void aTokenThatIsNotAJwtIsRejected() {
		// One input has no dots and the other has three parts that are not Base64 JSON; both must
		// fail as verification errors.
		assertThrows(PLTJWTVerificationException.class, () -> PLTLJWTAuthenticationUtil.authenticateUser("opaque-token"));
		assertThrows(PLTJWTVerificationException.class, () -> PLTLJWTAuthenticationUtil.authenticateUser("not.a.jwt"));
	}
}
