/*
 * Covers RestServlet's content handling: which format a request body is read as, which format and
 * character set the reply uses, gzip coding, error body shapes, and the CORS and cache headers.
 * One server serves every test; it starts with CORS on and two order APIs exposed, and the caching
 * property is set only while it starts.
 */
package com.ibm.sterling.afc.restx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** JSON and XML in and out, content coding, error bodies, CORS and cache headers. */
class RestServletFormatsTest {
	private static RestServletServer rest;

	@BeforeAll
	static void start() throws Exception {
		// The no-cache headers asserted later are expected even though this property is cleared
		// right after the server starts.
		System.setProperty("yfs.disable.webpages.caching", "Y");
		try {
			rest = new RestServletServer(Map.of("authstyle", "OPEN", "userid", "tester", "cors.enabled", "true",
					"exposed.apis", "createOrder,getOrderDetails"));
		} finally {
			System.clearProperty("yfs.disable.webpages.caching");
		}
	}

	@AfterAll
	static void stop() throws Exception {
		rest.close();
	}

	@Test
	void convertsJsonAndXmlBothWays() throws Exception {
		// _format=xml asks for XML out; the order comes back as one element with a generated
		// OrderKey of word characters.
		HttpResponse<String> xmlIn = rest.call("POST", "/order?_format=xml", "<Order OrderNo=\"X1\"/>", "Content-Type", "application/xml");
		assertEquals("application/xml;charset=utf-8", xmlIn.headers().firstValue("Content-Type").get().toLowerCase());
		assertTrue(xmlIn.body().matches("<Order OrderKey=\"\\w+\" OrderNo=\"X1\"/>"), xmlIn.body());

		// _informat=xml makes a text/plain body parse as XML, while the reply stays JSON.
		HttpResponse<String> informat = rest.call("POST", "/order?_informat=xml", "<Order OrderNo=\"X2\"/>", "Content-Type", "text/plain");
		assertTrue(informat.body().startsWith("{\"OrderNo\":\"X2\""), informat.body());
		// A charset parameter after the media type still matches application/json.
		HttpResponse<String> charset = rest.call("POST", "/order", "{\"OrderNo\":\"X3\"}", "Content-Type", "application/json; charset=UTF-8");
		assertTrue(charset.body().startsWith("{\"OrderNo\":\"X3\""), charset.body());

		// text/html is passed over, so the JSON entry wins and its indent=3 parameter gives
		// three-space indenting with ": " between name and value.
		HttpResponse<String> indented = rest.call("GET", "/order/detail?OrderNo=X2", null, "Accept", "text/html, application/json; indent=3");
		assertTrue(indented.body().startsWith("{\n   \"") && indented.body().contains("\"OrderNo\": \"X2\""), indented.body());

		HttpResponse<String> wildcard = rest.call("GET", "/order/detail?OrderNo=X2", null, "Accept", "application/*");
		assertTrue(wildcard.body().startsWith("{"), "JSON comes first among equal matches: " + wildcard.body());
		HttpResponse<String> xmlOut = rest.call("GET", "/order/detail?OrderNo=X2", null, "Accept", "application/json;q=0, */*");
		assertTrue(xmlOut.body().startsWith("<Order "), xmlOut.body());
	}

	@Test
	void gzipsOutputWhenAccepted() throws Exception {
		// A byte-array handler keeps the body as sent, since HttpClient does not undo gzip coding
		// itself.
		HttpResponse<byte[]> resp = rest.send("POST", "/order", "{\"OrderNo\":\"Z1\"}", HttpResponse.BodyHandlers.ofByteArray(),
				"Content-Type", "application/json", "Accept-Encoding", "gzip, deflate");
		// Of "gzip, deflate", gzip is the coding used.
		assertEquals("gzip", resp.headers().firstValue("Content-Encoding").get());
		String body = new String(new GZIPInputStream(new ByteArrayInputStream(resp.body())).readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(body.contains("\"OrderNo\":\"Z1\""), body);
	}

	@Test
	void answersErrorsInJsonAndXml() throws Exception {
		// The default error body is JSON with only the status inside an errors array.
		assertEquals("{\"errors\":[{\"httpcode\":404}]}", rest.call("GET", "/order", null).body());
		assertTrue(rest.call("GET", "/order", null, "Accept", "application/xml").body().contains("<Error HttpCode=\"404\">"));
		// A cut-off JSON or XML body is 400, an Accept of image/png is 406 and a text/csv body is
		// 415.
		assertEquals(400, rest.call("POST", "/order", "{\"OrderNo\":", "Content-Type", "application/json").statusCode());
		assertEquals(400, rest.call("POST", "/order", "<Order", "Content-Type", "text/xml").statusCode());
		assertEquals(406, rest.call("GET", "/order/1", null, "Accept", "image/png").statusCode());
		assertEquals(415, rest.call("POST", "/order", "a,b", "Content-Type", "text/csv").statusCode());

		// A platform error, here no order with OrderKey "none", is 400 and carries the platform's
		// ErrorCode and attributes rather than the bare status form.
		HttpResponse<String> platform = rest.call("GET", "/order/none", null, "Accept", "text/xml");
		assertEquals(400, platform.statusCode());
		assertTrue(platform.body().contains("ErrorCode=\"RecordNotFound\"") && platform.body().contains("<Attribute Name=\"OrderKey\" Value=\"none\"/>"), platform.body());
	}

	@Test
	void addsCorsAndNoCacheHeaders() throws Exception {
		// A preflight asking for PATCH with a Content-Type header; the reply allows any origin and
		// gives back the method and header asked for.
		HttpResponse<String> preflight = rest.call("OPTIONS", "/order", null, "Origin", "http://client.test",
				"Access-Control-Request-Method", "PATCH", "Access-Control-Request-Headers", "Content-Type");
		assertEquals("*", preflight.headers().firstValue("Access-Control-Allow-Origin").get());
		assertEquals("PATCH", preflight.headers().firstValue("Access-Control-Allow-Methods").get());
		assertEquals("Content-Type", preflight.headers().firstValue("Access-Control-Allow-Headers").get());
		// The cache headers are set even on a preflight reply.
		assertEquals("no-cache,no-store", preflight.headers().firstValue("Cache-Control").get());
		assertEquals("no-cache", preflight.headers().firstValue("Pragma").get());
	}
}
