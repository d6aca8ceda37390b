/*
 * Checks the static REST helpers against a local loopback HTTP server. A GET carries its query
 * parameters and headers and returns the reply body, and a POST delivers its body and headers
 * unchanged.
 */
package com.ibm.sterling.afc.services.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ibm.sterling.afc.services.LoopbackHttpServer;
import com.ibm.sterling.afc.services.LoopbackHttpServer.Reply;

class RESTClientTest {

	@Test
	void getReturnsTheBodyAndPostSendsUtf8() throws Exception {
		// The handler echoes the request's query string after a non-ASCII word. The assertion
		// below therefore checks both that the parameter map became ItemID=A-1 and that the reply
		// is decoded as UTF-8.
		try (LoopbackHttpServer server = new LoopbackHttpServer(ex -> new Reply(200, "Größe " + ex.uri().getQuery(), Map.of()))) {
			String body = RESTClient.performHttpGetRequest(server.url("/items"), Map.of("ItemID", "A-1"), Map.of("X-Tenant", "t1"));
			assertEquals("Größe ItemID=A-1", body);
			assertEquals("t1", server.last().headers().getFirst("X-Tenant"));

			// server.last() is the latest exchange, so the POST checks follow this call.
			RESTClient.postHttpRequest(server.url("/notes"), "Größe: 7", Map.of("Content-Type", "text/plain"));
			assertEquals("POST", server.last().method());
			assertEquals("Größe: 7", server.last().body());
			assertEquals("text/plain", server.last().headers().getFirst("Content-Type"));
		}
	}
}
