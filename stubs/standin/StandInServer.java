/*
 * Stand-in for the game's servers (the SDK server and the feedback server): one small process on this machine,
 * 127.0.0.1 port 80, answering from its own in-memory state. stubs/hosts points the servers' host names here.
 * The paths each part answers are listed at the top of SdkServer and FeedbackServer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in servers on 127.0.0.1:80");
	}

	/**
	 * Starts the server once; later calls do nothing. A port already bound means a stand-in started by another
	 * class loader of this process (another Robolectric sandbox) answers already.
	 */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (java.net.BindException e) {
			System.err.println("stand-in servers: port 80 is taken, using the server that holds it");
			return;
		}
		SdkServer.register(server);
		FeedbackServer.register(server);
		server.start();
	}

	/** The query's and the form body's parameters, decoded. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			parse(body(exchange), params);
		return params;
	}

	static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static void parse(String text, Map<String, String> into) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	static void json(HttpExchange exchange, String text) throws IOException {
		reply(exchange, 200, "application/json", text);
	}
}
