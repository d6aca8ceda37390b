/*
 * Drives each RestServlet route over HTTP against one shared server with put.enabled on, five
 * order APIs and the EchoFlow service exposed. Tests make orders through create and tag them with
 * a Batch value of their own, so listings filtered by Batch see only that test's orders though the
 * server is shared.
 */
package com.ibm.sterling.afc.restx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Every route of RestServlet, called over HTTP as OPEN user against the in-memory platform API. */
class RestServletRoutesTest {
	private static final String JSON = "application/json";
	private static RestServletServer rest;

	@BeforeAll
	static void start() throws Exception {
		rest = new RestServletServer(Map.of("authstyle", "OPEN", "userid", "tester", "put.enabled", "true",
				"exposed.apis", "getOrderList,getOrderDetails,createOrder,changeOrder,deleteOrder", "exposed.services", "EchoFlow"));
	}

	@AfterAll
	static void stop() throws Exception {
		rest.close();
	}

	/**
	 * Fails with the body as its message unless the status is 200, then parses the body as one
	 * JSON object.
	 */
	private static JsonObject object(HttpResponse<String> resp) {
		assertEquals(200, resp.statusCode(), resp.body());
		return JsonParser.parseString(resp.body()).getAsJsonObject();
	}

	/**
	 * POSTs a JSON order, checks that OrderNo comes back and returns the generated OrderKey for
	 * later calls.
	 */
	private static String create(String batch, String no) throws Exception {
		JsonObject order = object(rest.call("POST", "/order", "{\"Batch\":\"" + batch + "\",\"OrderNo\":\"" + no + "\"}", "Content-Type", JSON));
		assertEquals(no, order.get("OrderNo").getAsString());
		return order.get("OrderKey").getAsString();
	}

	@Test
	void createsListsAndPages() throws Exception {
		String first = create("list", "L1");
		create("list", "L2");
		// A plain list is a JSON array; its first element is the first order created.
		HttpResponse<String> list = rest.call("GET", "/order?Batch=list&_format=json", null);
		JsonArray all = JsonParser.parseString(list.body()).getAsJsonArray();
		assertEquals(2, all.size());
		assertEquals(first, all.get(0).getAsJsonObject().get("OrderKey").getAsString());

		// Range items=1-5 asks from offset 1 with limit 5; two orders match, so only L2 comes back
		// and Content-Range reads items 1-1/2, meaning first and last index returned, then the
		// total. Nested-Items wraps the page in an object with offset, limit, items and href.
		HttpResponse<String> page = rest.call("GET", "/order?Batch=list", null, "Range", "items=1-5", "X-XAPI-JSON-List-Format", "Nested-Items");
		assertEquals("items 1-1/2", page.headers().firstValue("Content-Range").get());
		JsonObject nested = object(page);
		assertEquals(1, nested.get("offset").getAsInt());
		assertEquals(5, nested.get("limit").getAsInt());
		assertEquals("L2", nested.getAsJsonArray("items").get(0).getAsJsonObject().get("OrderNo").getAsString());
		// href is the request URL with its query string.
		assertEquals(rest.url("/order?Batch=list"), nested.get("href").getAsString());

		// Without a query string href is the bare path, with no "?".
		HttpResponse<String> unqueried = rest.call("GET", "/order", null, "Range", "items=0-0", "X-XAPI-JSON-List-Format", "Nested-Items");
		assertEquals(rest.url("/order"), object(unqueried).get("href").getAsString());
	}

	@Test
	void readsModifiesAndDeletes() throws Exception {
		String key = create("rmd", "R1");
		assertEquals("R1", object(rest.call("GET", "/order/" + key, null)).get("OrderNo").getAsString());
		// The detail route takes its lookup values as query parameters rather than a path segment.
		assertEquals(key, object(rest.call("GET", "/order/detail?OrderNo=R1&Batch=rmd", null)).get("OrderKey").getAsString());

		// PATCH sends only Status and gets the whole order back.
		assertEquals("Shipped", object(rest.call("PATCH", "/order/" + key, "{\"Status\":\"Shipped\"}", "Content-Type", JSON)).get("Status").getAsString());
		// PUT on the collection carries the key in its body; Status from the PATCH is still there
		// afterwards, so fields not sent are kept.
		JsonObject put = object(rest.call("PUT", "/order", "{\"OrderKey\":\"" + key + "\",\"Priority\":\"High\"}", "Content-Type", JSON));
		assertEquals("Shipped", put.get("Status").getAsString());
		assertEquals("High", put.get("Priority").getAsString());

		assertEquals(200, rest.call("DELETE", "/order/" + key, null).statusCode());
		HttpResponse<String> gone = rest.call("GET", "/order/" + key, null);
		// Reading a deleted order is a platform error, so 400 rather than 404, and its MoreInfo
		// names the missing OrderKey.
		assertEquals(400, gone.statusCode());
		JsonObject error = JsonParser.parseString(gone.body()).getAsJsonObject().getAsJsonArray("errors").get(0).getAsJsonObject();
		assertEquals("RecordNotFound", error.get("ErrorCode").getAsString());
		assertEquals(key, error.getAsJsonObject("MoreInfo").get("OrderKey").getAsString());
	}

	@Test
	void callsApisByNameVerbAndFlow() throws Exception {
		// The /op/order/create route makes an order and returns its key.
		String key = object(rest.call("POST", "/op/order/create", "{\"OrderNo\":\"V1\"}", "Content-Type", JSON)).get("OrderKey").getAsString();
		// A verb segment after the key runs that change on the order.
		JsonObject changed = object(rest.call("POST", "/order/" + key + "/change", "{\"Status\":\"Held\"}", "Content-Type", JSON));
		assertEquals("Held", changed.get("Status").getAsString());
		// /invoke names the API directly, and its output keeps the list shape with an Order array.
		JsonObject listed = object(rest.call("POST", "/invoke/getOrderList", "{\"OrderKey\":\"" + key + "\"}", "Content-Type", JSON));
		assertEquals("V1", listed.getAsJsonArray("Order").get(0).getAsJsonObject().get("OrderNo").getAsString());
		// EchoFlow gives its input back unchanged.
		assertEquals("{\"Any\":\"thing\"}", rest.call("POST", "/executeFlow/EchoFlow", "{\"Any\":\"thing\"}", "Content-Type", JSON).body());
	}

	@Test
	void overridesMethodsAndAnswersOptions() throws Exception {
		String key = create("override", "O1");
		// X-HTTP-Method-Override makes this POST act as the PATCH it names.
		HttpResponse<String> patched = rest.call("POST", "/order/" + key, "{\"Status\":\"Closed\"}", "Content-Type", JSON, "X-HTTP-Method-Override", "PATCH");
		assertEquals("Closed", object(patched).get("Status").getAsString());
		assertEquals(200, rest.call("POST", "/order/" + key, null, "X-HTTP-Method-Override", "DELETE").statusCode());
		assertEquals(400, rest.call("GET", "/order/" + key, null).statusCode());
		// Overridden to GET, this form-encoded POST reads the order deleted just above, so it gets
		// 400.
		assertEquals(400, rest.call("POST", "/order/" + key, null, "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8",
				"X-HTTP-Method-Override", "GET").statusCode());
		// A lowercase put override is answered 405.
		assertEquals(405, rest.call("POST", "/order/" + key, null, "X-HTTP-Method-Override", "put").statusCode());

		// OPTIONS on an item lists the allowed methods, PUT among them since put.enabled is set.
		assertEquals("GET, HEAD, PUT, PATCH, DELETE, TRACE, OPTIONS", rest.call("OPTIONS", "/order/1", null).headers().firstValue("Allow").get());
	}
}
