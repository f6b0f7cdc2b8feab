// Stand-in for the Nanigans tracking server, which can't be reached here: a small HTTP server on a free
// loopback port answering GET /mobile.php. It keeps each request's parameters and answers with a short text
// made from them. Point the tracking at it with the system property nanigans.endpoint set to endpoint().
package com.nanigans;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NanigansServer {
	/** One tracking request: its raw query and its parameters, each name with its values in order. */
	public record Request(String query, Map<String, List<String>> parameters) {}

	private final HttpServer server;
	private final List<Request> requests = new CopyOnWriteArrayList<Request>();

	public NanigansServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/mobile.php", this::handle);
		server.start();
	}

	public String endpoint() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getHostString() + ":" + address.getPort() + "/mobile.php";
	}

	public List<Request> requests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		if (!exchange.getRequestMethod().equals("GET") || !exchange.getRequestURI().getPath().equals("/mobile.php")) {
			status = 404;
			answer = "not found";
		} else {
			String query = exchange.getRequestURI().getRawQuery();
			Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int equals = pair.indexOf('=');
				String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
				String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
				parameters.computeIfAbsent(name, n -> new ArrayList<String>()).add(value);
			}
			requests.add(new Request(query, parameters));
			answer = "tracked " + parameters.get("type") + " " + parameters.get("name") + " with " + parameters.size() + " parameters";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
