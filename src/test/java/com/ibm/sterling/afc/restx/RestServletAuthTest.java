/*
 * Tests how RestServlet decides the calling user under each authstyle init parameter, plus the
 * reload and documentation routes. Most tests start their own RestServletServer with their own
 * init parameters and close it through try-with-resources; the first instead builds ApiInvoker
 * straight from a proxied ServletConfig to check the thread's user context around one call.
 */
package com.ibm.sterling.afc.restx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletConfig;

import org.junit.jupiter.api.Test;

import com.pelmevel.interop.client.SystemEnv;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.core.YFCUserContext;
import com.pelmevel.yfc.dom.YFCDocument;

/** Authentication styles, the administration and documentation routes. */
class RestServletAuthTest {
	/**
	 * The one API exposed on most servers in these tests.
	 */
	private static final String APIS = "getOrderList";

	/**
	 * Builds a Basic header from Base64 of "user:password"; for example "a" and "b" give "Basic
	 * YTpi".
	 */
	private static String basic(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void anApiCallGivesTheThreadItsEarlierUserBack() throws Exception {
		Map<String, String> params = Map.of("authstyle", "OPEN", "userid", "tester", "exposed.apis", APIS);
		// A dynamic proxy implements ServletConfig: getInitParameterNames returns the map's keys
		// and any other method looks up its first argument in the map, which RestConfig.load uses
		// to read the settings.
		ServletConfig servlet = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletConfig.class },
				(p, m, a) -> m.getName().equals("getInitParameterNames") ? Collections.enumeration(params.keySet()) : params.get(a[0]));
		ApiInvoker invoker = new ApiInvoker(RestConfig.load(servlet), YIFClientFactory.getInstance().getLocalApi());
		// A user is already set on the thread; after invoke runs as tester, the thread must have
		// "earlier" back.
		YFCUserContext.getInstance().setUserId("earlier");
		invoker.invoke(new SystemEnv("tester", "RestServlet"), "getOrderList", YFCDocument.createDocument("Order"));
		assertEquals("earlier", YFCUserContext.getInstance().getUserId());
	}

	@Test
	void basicSignsInThroughTheLoginService() throws Exception {
		// Sets the password that basicuser's sign-in is checked against; it is cleared in finally
		// so a failed assertion does not leave it set.
		System.setProperty("login.password.basicuser", "s3cret");
		try (RestServletServer rest = new RestServletServer(Map.of("authstyle", "BASIC", "realm", "Orders", "exposed.apis", APIS))) {
			assertEquals(200, rest.call("GET", "/order", null, "Authorization", basic("basicuser", "s3cret")).statusCode());
			HttpResponse<String> refused = rest.call("GET", "/order", null, "Authorization", basic("basicuser", "wrong"));
			assertEquals(401, refused.statusCode());
			// A refused Basic sign-in carries a challenge with the configured realm.
			assertEquals("Basic realm=\"Orders\"", refused.headers().firstValue("WWW-Authenticate").get());
			// No Authorization header at all also gives 401.
			assertEquals(401, rest.call("GET", "/order", null).statusCode());
		} finally {
			System.clearProperty("login.password.basicuser");
		}
	}

	@Test
	void standardTakesLoginIdAndToken() throws Exception {
		try (RestServletServer rest = new RestServletServer(Map.of("authstyle", "STANDARD", "exposed.apis", APIS))) {
			// Under STANDARD the login id and token come in the _loginid and _token query
			// parameters.
			assertEquals(200, rest.call("GET", "/order?_loginid=someone&_token=t1", null).statusCode());
			HttpResponse<String> anonymous = rest.call("GET", "/order", null);
			// Leaving them out gives 400 with ErrorCode NoUser in a JSON body, not a 401
			// challenge.
			assertEquals(400, anonymous.statusCode());
			assertTrue(anonymous.body().contains("\"ErrorCode\":\"NoUser\""), anonymous.body());
		}
	}

	@Test
	void containerUserNeedsAPrincipal() throws Exception {
		// Without authstyle the user must come from the container's principal; the embedded server
		// has no sign-in set up, so the call gets 401.
		try (RestServletServer rest = new RestServletServer(Map.of("exposed.apis", APIS))) {
			assertEquals(401, rest.call("GET", "/order", null).statusCode());
		}
	}

	@Test
	void reloadsDescribesAndRefusesPutUnlessEnabled() throws Exception {
		try (RestServletServer rest = new RestServletServer(Map.of("authstyle", "OPEN", "userid", "admin", "exposed.apis", APIS,
				"exposed.services", "EchoFlow"))) {
			// Each reload raises ConfigVersionId by one; the first reload answers 2, so the load
			// at start counts as 1.
			assertEquals("{\"ConfigVersionId\":2}", rest.call("POST", "/restadmin/reload", null).body());
			assertEquals("{\"ConfigVersionId\":3}", rest.call("POST", "/restadmin/reload", null).body());
			// An unknown administration path is 404.
			assertEquals(404, rest.call("GET", "/restadmin/other", null).statusCode());

			// Whitespace is removed so the checks do not depend on how the documentation JSON is
			// laid out.
			String docs = rest.call("GET", "/api-docs", null).body().replaceAll("\\s", "");
			assertTrue(docs.contains("\"apis\":[\"getOrderList\"]") && docs.contains("\"services\":[\"EchoFlow\"]"), docs);
			// put.enabled is not set, so no PUT appears in the documentation and a PUT request
			// below gets 405.
			assertTrue(docs.contains("\"GET/{api}->get{Api}List\"") && !docs.contains("PUT"), docs);

			assertEquals(405, rest.call("PUT", "/order/1", "{}", "Content-Type", "application/json").statusCode());
		}
	}
}
