/*
 * Checks bearer sign-in next to Basic with jwt.auth.enabled on: a caller signed in by Basic
 * fetches a token from /jwt, then uses it as a Bearer credential, and bad tokens get a Bearer
 * challenge. Keys come from JWTTestKeys, and each test starts its own server so the error
 * description setting can differ.
 */
package com.ibm.sterling.afc.restx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sterling.afc.jwt.auth.JWTTestKeys;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /jwt gives a token to a caller signed in by Basic (user admin of the settings and of 20_users.sql); the token signs in as bearer. */
class RestServletJWTTest {
	private static final String BASIC = "Basic " + Base64.getEncoder().encodeToString("admin:password".getBytes(StandardCharsets.UTF_8));

	@BeforeAll
	static void keys() throws Exception {
		JWTTestKeys.install();
	}

	/**
	 * hideErrorDesc is "true" or "false", passed on as the jwt.auth.hide.errordesc init parameter.
	 */
	private static RestServletServer server(String hideErrorDesc) throws Exception {
		return new RestServletServer(Map.of("authstyle", "BASIC", "realm", "Orders", "jwt.auth.enabled", "true",
				"jwt.auth.hide.errordesc", hideErrorDesc, "exposed.apis", "getOrderList,createOrder,getUserHierarchy"));
	}

	/**
	 * Sends the token as Bearer, asserts 401 and returns the WWW-Authenticate challenge so callers
	 * can compare it whole.
	 */
	private static String challenge(RestServletServer rest, String token) throws Exception {
		HttpResponse<String> refused = rest.call("GET", "/order", null, "Authorization", "Bearer " + token);
		assertEquals(401, refused.statusCode());
		return refused.headers().firstValue("WWW-Authenticate").get();
	}

	@Test
	void aTokenFromJwtSignsInAsBearer() throws Exception {
		try (RestServletServer rest = server("false")) {
			HttpResponse<String> issued = rest.call("GET", "/jwt", null, "Authorization", BASIC);
			assertEquals(200, issued.statusCode(), issued.body());
			String token = issued.body();
			// Part 1 of the dot-split token is Base64url JSON; it must name admin as sub and carry
			// admin's e-mail.
			String claims = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
			assertTrue(claims.contains("\"sub\":\"admin\"") && claims.contains("\"email\":\"admin@example.com\""), claims);

			// The order is made with Basic so the listing below, done with the token alone, has a
			// row in Batch jwt to find.
			rest.call("POST", "/order", "{\"Batch\":\"jwt\",\"OrderNo\":\"J1\"}", "Content-Type", "application/json", "Authorization", BASIC);
			HttpResponse<String> list = rest.call("GET", "/order?Batch=jwt", null, "Authorization", "Bearer " + token);
			assertEquals(200, list.statusCode(), list.body());
			assertTrue(list.body().contains("\"OrderNo\":\"J1\""), list.body());

			String[] parts = token.split("\\.");
			// Replacing admin with other in the claims, e-mail included, while keeping header and
			// signature makes the signature check fail.
			String forged = parts[0] + "." + Base64.getUrlEncoder().withoutPadding()
					.encodeToString(claims.replace("admin", "other").getBytes(StandardCharsets.UTF_8)) + "." + parts[2];
			assertEquals("Bearer realm=\"Orders\" error=\"invalid_token\" error_description=\"invalid signature\"", challenge(rest, forged));
			// A value that is not a JWT still gets invalid_token, but with no error_description.
			assertEquals("Bearer realm=\"Orders\" error=\"invalid_token\"", challenge(rest, "opaque"));
		}
	}

	@Test
	void theErrorDescriptionCanBeHidden() throws Exception {
		try (RestServletServer rest = server("true")) {
			// With hiding on, the description is left out for a value that otherwise fails
			// verification too.
			assertEquals("Bearer realm=\"Orders\" error=\"invalid_token\"", challenge(rest, "not.a.jwt"));
		}
	}
}
