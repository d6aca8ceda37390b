/*
 * Sends usage metrics through MetricSender to a loopback server that stands in for the metrics
 * endpoint, then checks the request path, headers and JSON body. The settings are system
 * properties prefixed with success360.; start sets them and stop clears them. Because MetricSender
 * reads its settings when its class loads, each call goes through a fresh class loader. The site
 * id setting is set inside each test, and its value decides which id type the metrics carry.
 */
package com.ibm.sterling.afc.services.provider.success360;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.ibm.sterling.afc.services.LoopbackHttpServer;
import com.ibm.sterling.afc.services.LoopbackHttpServer.Reply;
import com.pelmevel.yfc.dom.YFCDocument;

class MetricSenderTest {

	static LoopbackHttpServer server;
	/**
	 * Setting names without the success360. prefix. stop clears all of them, including id.SAP,
	 * which only the tests set.
	 */
	static final String[] SETTINGS = { "baseURI", "clientID", "clientSecret", "id.customer", "id.ICN", "id.country", "id.SAP" };

	@BeforeAll
	static void start() throws Exception {
		// Answers every request with 200 and {}; the server keeps each exchange so last() returns
		// the most recent one.
		server = new LoopbackHttpServer(ex -> new Reply(200, "{}", Map.of()));
		// url("") gives the server's base address, to which MetricSender adds its own path.
		System.setProperty("success360.baseURI", server.url(""));
		System.setProperty("success360.clientID", "client-1");
		System.setProperty("success360.clientSecret", "secret-1");
		System.setProperty("success360.id.customer", "Acme");
		System.setProperty("success360.id.ICN", "ICN-5");
		System.setProperty("success360.id.country", "US");
	}

	@AfterAll
	static void stop() {
		server.close();
		for (String name : SETTINGS) {
			System.clearProperty("success360." + name);
		}
	}

	/** MetricSender reads its settings once, when its class loads, so each case loads it anew. */
	static Class<?> loadMetricSender() throws Exception {
		String name = MetricSender.class.getName();
		ClassLoader parent = MetricSenderTest.class.getClassLoader();
		// Defines only MetricSender itself from the parent's class file bytes and delegates every
		// other class. The new class therefore runs its static setup again while sharing all its
		// dependencies.
		return new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				if (!className.equals(name)) {
					return super.loadClass(className, resolve);
				}
				try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] bytes = in.readAllBytes();
					return defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}.loadClass(name);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> lastMetrics() {
		// The request body is a JSON list with one object per metric, read here as maps from field
		// name to value.
		return new Gson().fromJson(server.last().body(), List.class);
	}

	@Test
	void statisticsFileWithASiteIdSendsOneLinePerMetric() throws Exception {
		// A non-empty site id makes every metric use the SITEID id type with a blank country code.
		System.setProperty("success360.id.SAP", "SAP-77");
		YFCDocument doc = YFCDocument.createDocument("Statistics");
		doc.getDocumentElement().setAttribute("StatisticsDate", "2024-05-01");
		doc.getDocumentElement().setAttribute("OrdersCreated", "120");
		doc.getDocumentElement().setAttribute("CPQQuotesCreated", "7");
		// sendStatisticsFile is static, so it is invoked with a null target.
		loadMetricSender().getMethod("sendStatisticsFile", YFCDocument.class).invoke(null, doc);

		LoopbackHttpServer.Exchange sent = server.last();
		assertEquals("/usageProcessor/commerce_on_cloud", sent.uri().getPath());
		assertEquals("PUT", sent.headers().getFirst("X-HTTP-Method-Override"));
		assertEquals("client-1", sent.headers().getFirst("X-IBM-Client-Id"));
		assertEquals("secret-1", sent.headers().getFirst("X-IBM-Client-Secret"));
		List<Map<String, String>> metrics = lastMetrics();
		assertEquals(2, metrics.size());
		for (Map<String, String> metric : metrics) {
			assertEquals("SITEID", metric.get("IDTYPE"));
			assertEquals("SAP-77", metric.get("IDVALUE"));
			assertEquals("", metric.get("COUNTRYCODE"));
			assertEquals("2024-05-01", metric.get("DATE"));
			assertEquals("Acme", metric.get("CUSTOMER"));
			// Only the CPQQuotesCreated chart maps to c_cpq; every other chart maps to c_oms.
			assertEquals(metric.get("CHART ID").equals("CPQQuotesCreated") ? "c_cpq" : "c_oms", metric.get("SUBSCRIPTION ID"));
		}
		// The order of the two metrics is not fixed, so pairs of chart id and usage value are
		// compared as maps.
		assertEquals(Map.of("OrdersCreated", "120", "CPQQuotesCreated", "7"),
				Map.of(metrics.get(0).get("CHART ID"), metrics.get(0).get("USAGE VALUE"), metrics.get(1).get("CHART ID"), metrics.get(1).get("USAGE VALUE")));

		YFCDocument empty = YFCDocument.createDocument("Statistics");
		empty.getDocumentElement().setAttribute("StatisticsDate", "2024-05-02");
		// A statistics document with only its date attribute sends an empty list, so the date
		// itself is never sent as a metric.
		loadMetricSender().getMethod("sendStatisticsFile", YFCDocument.class).invoke(null, empty);
		assertEquals("[]", server.last().body());
	}

	@Test
	void metricWithoutASiteIdIsSentUnderTheIcn() throws Exception {
		// An empty site id makes the metric fall back to the ICN id type and carry the country
		// code.
		System.setProperty("success360.id.SAP", "");
		loadMetricSender().getMethod("sendMetric", String.class, String.class, String.class).invoke(null, "2024-05-03", "OrderLinesCreated", "455");

		List<Map<String, String>> metrics = lastMetrics();
		assertEquals(1, metrics.size());
		assertEquals("ICN", metrics.get(0).get("IDTYPE"));
		assertEquals("ICN-5", metrics.get(0).get("IDVALUE"));
		assertEquals("US", metrics.get(0).get("COUNTRYCODE"));
		assertEquals("OrderLinesCreated", metrics.get(0).get("CHART ID"));
		assertEquals("455", metrics.get(0).get("USAGE VALUE"));
		assertEquals("c_oms", metrics.get(0).get("SUBSCRIPTION ID"));
	}
}
