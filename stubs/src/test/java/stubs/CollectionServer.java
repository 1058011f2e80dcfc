/*
 * Stand-in for the analytics collection server (the hosted service the analytics library's
 * CalnenixTransmitTask posts its events to): plain HTTP on 127.0.0.1 at a free port. It takes
 * POST /<dcsid>/events.svc, keeps the bodies it accepted and their URL queries in the order they
 * came, and answers 200, or, for as many posts as a test asks, an error code of its choosing.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CollectionServer {

	private final HttpServer server;
	private final List<String> received = new ArrayList<String>();
	private final List<String> queries = new ArrayList<String>();
	private int errorsToAnswer;
	private int errorCode;
	private int errorsAnswered;

	/**
	 * Starts the server for one account.
	 */
	public CollectionServer(String dcsid) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/" + dcsid + "/events.svc", this::handle);
		server.start();
	}

	/**
	 * The base URL to configure the library with.
	 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Answers the next count posts with code, keeping none of them.
	 */
	public synchronized void answerErrors(int count, int code) {
		errorsToAnswer = count;
		errorCode = code;
	}

	/**
	 * The bodies accepted so far, in order.
	 */
	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	/**
	 * The URL queries of the bodies accepted so far, in the same order (null where there was none).
	 */
	public synchronized List<String> queries() {
		return new ArrayList<String>(queries);
	}

	/**
	 * How many posts were answered with an error code.
	 */
	public synchronized int errorsAnswered() {
		return errorsAnswered;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = 405;
		if ("POST".equals(exchange.getRequestMethod())) {
			try (InputStream in = exchange.getRequestBody()) {
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				synchronized (this) {
					if (errorsToAnswer > 0) {
						errorsToAnswer--;
						errorsAnswered++;
						code = errorCode;
					} else {
						received.add(body);
						queries.add(exchange.getRequestURI().getRawQuery());
						code = 200;
					}
				}
			}
		}
		exchange.sendResponseHeaders(code, -1);
		exchange.close();
	}
}
