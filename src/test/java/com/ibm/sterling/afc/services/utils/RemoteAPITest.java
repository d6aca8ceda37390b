/*
 * Drives RemoteAPI end to end against one loopback HTTP server that all tests share. A request
 * document names the URL, the method, the headers, the query parameters and the body. The tests
 * check what reached the server and what came back in the response document. The second test plugs
 * in a statistics receiver that records each HTTP call and each completion. It then checks that
 * failures surface as RemoteAdapterException in two cases: a non-2xx reply, whose remote message
 * is carried along, and a request document without a URL, which makes no HTTP call at all.
 */
package com.ibm.sterling.afc.services.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.ibm.sterling.afc.services.LoopbackHttpServer;
import com.ibm.sterling.afc.services.LoopbackHttpServer.Reply;
import com.ibm.sterling.afc.services.provider.ivadapter.conn.man.RestClientManager;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator.InvalidRestStatusCodeException;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.StatisticsReceiver;
import com.ibm.sterling.afc.services.remoteadapter.exception.RemoteAdapterException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

class RemoteAPITest {

	/**
	 * Started once before all tests and closed after them, so its recorded exchanges pile up
	 * across tests. For that reason the assertions read only server.last() or compare counts.
	 */
	static LoopbackHttpServer server;

	@BeforeAll
	static void start() throws Exception {
		// Paths under /missing get a 404 with a JSON message field, which the test expects to find
		// in the exception text. Every other path gets a 201 that echoes the request body and sets
		// an X-Order-Key response header.
		server = new LoopbackHttpServer(ex -> ex.uri().getPath().startsWith("/missing")
				? new Reply(404, "{\"message\":\"Order Y9 not found\"}", Map.of("Content-Type", "application/json"))
				: new Reply(201, "created:" + ex.body(), Map.of("X-Order-Key", "K1")));
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	/**
	 * Builds a RemoteAPI input document. A null url leaves out the URL attribute and a null body
	 * leaves out the Input element, which the failure test uses for its GET and no-URL cases.
	 */
	static Document request(String url, String method, String body) {
		YFCDocument doc = YFCDocument.createDocument("RemoteAPI");
		YFCElement root = doc.getDocumentElement();
		if (url != null) {
			root.setAttribute("URL", url);
		}
		root.setAttribute("HTTPMethod", method);
		// This root attribute is neither URL nor HTTPMethod, yet the success test expects it to
		// arrive as an HTTP header of the same name, next to the RequestHeaders entry.
		root.setAttribute("X-Tenant", "t1");
		YFCElement header = root.createChild("RequestHeaders").createChild("Header");
		header.setAttribute("Name", "X-Caller");
		header.setAttribute("Value", "test");
		// The success test expects each Parameter to become a query pair, so the server sees the
		// query string EnterpriseCode=DEFAULT.
		YFCElement parameter = root.createChild("RequestParameters").createChild("Parameter");
		parameter.setAttribute("Name", "EnterpriseCode");
		parameter.setAttribute("Value", "DEFAULT");
		if (body != null) {
			root.createChild("Input").setNodeValue(body);
		}
		return doc.getDocument();
	}

	@Test
	void invokeSendsTheRequestDocumentAndReturnsTheResponseDocument() {
		Document out = new RemoteAPI().invoke(null, request(server.url("/orders"), "POST", "{\"OrderNo\":\"Y1\"}"));

		LoopbackHttpServer.Exchange sent = server.last();
		assertEquals("POST", sent.method());
		assertEquals("/orders", sent.uri().getPath());
		assertEquals("EnterpriseCode=DEFAULT", sent.uri().getQuery());
		assertEquals("t1", sent.headers().getFirst("X-Tenant"));
		assertEquals("test", sent.headers().getFirst("X-Caller"));
		assertEquals("{\"OrderNo\":\"Y1\"}", sent.body());

		// The reply comes back under Output: its Status attribute holds the HTTP code as text, and
		// its value holds the raw response body.
		YFCElement root = YFCDocument.getDocumentFor(out).getDocumentElement();
		YFCElement output = root.getChildElement("Output");
		assertEquals("201", output.getAttribute("Status"));
		assertEquals("created:{\"OrderNo\":\"Y1\"}", output.getNodeValue());
		boolean keyHeader = false;
		// Header names are compared without case, and one matching Name/Value pair is enough for
		// the flag to turn true.
		for (YFCElement h : root.getChildElement("ResponseHeaders").getChildren()) {
			keyHeader |= "X-Order-Key".equalsIgnoreCase(h.getAttribute("Name")) && "K1".equals(h.getAttribute("Value"));
		}
		assertTrue(keyHeader);
	}

	@Test
	void failuresThrowWithTheRemoteMessageAndAreCountedAsUnsuccessful() {
		List<String> stats = new ArrayList<>();
		// Each callback appends one line, so the list records both which events fired and in what
		// order.
		StatisticsReceiver<Document> receiver = new StatisticsReceiver<Document>() {
			public void onCompletion(Document input, long elapsedMillis, boolean success) {
				stats.add("completed " + success);
			}

			public void onHttpCall(String method, String uri, int status, long elapsedMillis) {
				stats.add(method + " " + uri + " " + status);
			}
		};
		// The two-argument constructor takes the receiver and the client from
		// RestClientManager.DEFAULT, which lets this test watch the statistics events.
		RemoteAPI api = new RemoteAPI(receiver, RestClientManager.DEFAULT.getClient());

		RemoteAdapterException notFound = assertThrows(RemoteAdapterException.class,
				() -> api.invoke(null, request(server.url("/missing/Y9"), "GET", null)));
		// The message joins the adapter's prefix, the status and the message field taken from the
		// JSON body, while the cause keeps the status as a number.
		assertEquals("Failed to invoke RemoteAPI : Remote response: 404: Order Y9 not found", notFound.getMessage());
		assertEquals(404, ((InvalidRestStatusCodeException) notFound.getCause()).getRemoteStatusCode());
		// Expects one HTTP call event, with the full URL including the query and the status 404,
		// followed by one failed completion.
		assertEquals(List.of("GET " + server.url("/missing/Y9") + "?EnterpriseCode=DEFAULT 404", "completed false"), stats);

		// a request document without a URL never reaches the remote side
		stats.clear();
		// The exchange count is taken before the call so that afterwards it can show nothing was
		// sent, even though a failed completion is still reported.
		int calls = server.received.size();
		RemoteAdapterException noUrl = assertThrows(RemoteAdapterException.class, () -> api.invoke(null, request(null, "GET", null)));
		// Uses startsWith because more text may follow the fixed reason; the actual message is
		// passed so a failure shows it.
		assertTrue(noUrl.getMessage().startsWith("Failed to invoke RemoteAPI : Input Document Request URL Unset"), noUrl.getMessage());
		assertEquals(calls, server.received.size());
		assertEquals(List.of("completed false"), stats);
	}
}
