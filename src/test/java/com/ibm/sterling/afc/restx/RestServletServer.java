package com.ibm.sterling.afc.restx;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Test support: RestServlet with the given init parameters in an embedded Jetty on a free loopback
 * port, mapped at /rest/*, and an HTTP client to call it.
 */
public class RestServletServer implements AutoCloseable {
	private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
	private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	public RestServletServer(Map<String, String> initParams) throws Exception {
		ServletHolder holder = new ServletHolder(RestServlet.class);
		holder.setInitParameters(initParams);
		holder.setInitOrder(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(holder, "/rest/*");
		server.setHandler(context);
		server.start();
	}

	/** The URL of a path under the servlet, such as "/order/5". */
	public String url(String path) {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/rest" + path;
	}

	/** Sends a request; body may be null, headers are name, value pairs. */
	public <T> HttpResponse<T> send(String method, String path, String body, HttpResponse.BodyHandler<T> handler, String... headers) throws Exception {
		HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(url(path)))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		for (int i = 0; i < headers.length; i += 2) {
			req.header(headers[i], headers[i + 1]);
		}
		return client.send(req.build(), handler);
	}

	public HttpResponse<String> call(String method, String path, String body, String... headers) throws Exception {
		return send(method, path, body, HttpResponse.BodyHandlers.ofString(), headers);
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}
}
