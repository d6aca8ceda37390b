/*
 * Runs a JDK HttpServer on the loopback address and a free port so tests can point code at a
 * remote endpoint and then check what it sent. Each request is read in full, added to received,
 * and answered with the Reply that the caller's function builds from it.
 */
package com.ibm.sterling.afc.services;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/** An HTTP server on loopback, on a free port, that records what it receives and answers as told. */
public class LoopbackHttpServer implements AutoCloseable {

	/**
	 * One request as received, its body decoded as UTF-8.
	 */
	public record Exchange(String method, URI uri, Headers headers, String body) {
	}

	public record Reply(int status, String body, Map<String, String> headers) {
	}

	/**
	 * Copy-on-write because the server's handler thread appends while the test thread reads.
	 */
	public final List<Exchange> received = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public LoopbackHttpServer(Function<Exchange, Reply> responder) throws IOException {
		// Port 0 lets the system choose a free port; the second 0 keeps the default backlog.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", http -> {
			Exchange exchange = new Exchange(http.getRequestMethod(), http.getRequestURI(), http.getRequestHeaders(),
					new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The request is stored before the responder runs, so it is kept even when the
			// responder throws.
			received.add(exchange);
			Reply reply = responder.apply(exchange);
			reply.headers().forEach(http.getResponseHeaders()::add);
			byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
			// The length is in bytes, not characters; an empty body gives 0, which this API takes
			// as a chunked reply.
			http.sendResponseHeaders(reply.status(), body.length);
			try (OutputStream out = http.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public Exchange last() {
		// Throws an index error when nothing has been received yet.
		return received.get(received.size() - 1);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
