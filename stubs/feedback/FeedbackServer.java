/*
 * Stand-in for the feedback server that Help, Contact posts to, which can't be had here. It takes
 * a form post with the field "text", appends the decoded text to a file, and answers "OK". It
 * listens on this machine only; the program reaches it through the HTTP proxy setting:
 *
 *   java -jar target/stubs/feedback-server.jar 8088 feedback.txt
 *   java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8088 -jar kronos.jar
 */
package feedback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FeedbackServer {

	private final HttpServer server;
	private final Path received;

	/** Starts listening on the port (0 for any free one), appending what it receives to the file. */
	public FeedbackServer(int port, String file) throws IOException {
		received = Paths.get(file);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::take);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void take(HttpExchange exchange) throws IOException {
		int status = 405;
		if (exchange.getRequestMethod().equals("POST")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String text = null;
			for (String field : body.split("&"))
				if (field.startsWith("text="))
					text = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
			status = 400;
			if (text != null) {
				synchronized (this) {
					Files.write(received, (text + "\n----\n").getBytes(StandardCharsets.UTF_8),
							StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				}
				status = 200;
			}
		}
		byte[] answer = (status == 200 ? "OK" : "Not taken").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	public static void main(String[] args) throws IOException {
		FeedbackServer server = new FeedbackServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("Feedback server on port " + server.getPort() + ", writing to " + args[1]);
	}
}
