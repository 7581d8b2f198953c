/*
 * A stand-in replacement for the analytics server, which this machine cannot reach: a small HTTP
 * server on loopback (plain JDK) that takes the library's posts (/startup, /upload), keeps every
 * body it took, and answers {"ok":true,"bytes":n} with the number of bytes it read. While told to
 * refuse it answers 503 and keeps nothing. Point the library at it with the system property
 * nd.analytics.url=<url()>.
 */
package com.nd.analytics.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class AnalyticsServer {
	private final HttpServer server;
	private final List<String[]> received = new ArrayList<>();
	private volatile boolean refusing;
	private volatile boolean print;

	private AnalyticsServer(HttpServer server) {
		this.server = server;
	}

	/** Starts on loopback at port (0: any free port). */
	public static AnalyticsServer start(int port) {
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		AnalyticsServer s = new AnalyticsServer(http);
		http.createContext("/", s::handle);
		http.start();
		return s;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] answer = new byte[0];
		int status = 503;
		if (!refusing) {
			String[] r = {exchange.getRequestURI().getPath(), new String(body, StandardCharsets.UTF_8)};
			synchronized (received) {
				received.add(r);
			}
			if (print) {
				System.out.println(r[0] + " " + r[1]);
			}
			answer = ("{\"ok\":true,\"bytes\":" + body.length + "}").getBytes(StandardCharsets.UTF_8);
			status = 200;
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** What to put in nd.analytics.url. */
	public String url() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
	}

	/** The bodies taken at path ("/startup" or "/upload"), oldest first. */
	public List<String> received(String path) {
		List<String> bodies = new ArrayList<>();
		synchronized (received) {
			for (String[] r : received) {
				if (r[0].equals(path)) {
					bodies.add(r[1]);
				}
			}
		}
		return bodies;
	}

	/** While true, every post is answered 503 and nothing is kept. */
	public void refuse(boolean refuse) {
		refusing = refuse;
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs standalone on the port given (default 8091) until killed, printing each body it takes. */
	public static void main(String[] args) {
		AnalyticsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		s.print = true;
		System.out.println("analytics server replacement at " + s.url());
	}
}
