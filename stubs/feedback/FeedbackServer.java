/*
 * Stand-in for the developer's feedback server that StopWatchMain's "send mail" posts to
 * (http://feedback.example:8083/tv/appBoardWrite.do); that server is not rebuilt here.
 *
 * It listens on 127.0.0.1 and takes POST /tv/appBoardWrite.do with the form fields app_nm, email
 * and contents (application/x-www-form-urlencoded, UTF-8). Each message that has both an e-mail
 * address and contents is appended to the store file as one JSON line
 * {"app_nm":...,"email":...,"contents":...} and answered with {"resultCode":0}. A message without
 * email or contents is not stored and is answered with {"resultCode":1}; one that could not be
 * written is answered with {"resultCode":2}.
 *
 * Start: java stubs/feedback/FeedbackServer.java [port (8083)] [store file (feedback-messages.jsonl)]
 * or, after mvn compile: java -cp target/classes feedback.FeedbackServer [port] [store file].
 * The app names the host feedback.example: point it at 127.0.0.1 (for example with the JVM setting
 * -Djdk.net.hosts.file=src/test/resources/hosts).
 */
package feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FeedbackServer {

	public static final int DEFAULT_PORT = 8083;
	public static final String PATH = "/tv/appBoardWrite.do";

	public static final int RESULT_STORED = 0;
	public static final int RESULT_MISSING_FIELD = 1;
	public static final int RESULT_NOT_STORED = 2;

	private final HttpServer server;
	private final File store;

	private FeedbackServer(HttpServer server, File store) {
		this.server = server;
		this.store = store;
	}

	/** Starts listening on 127.0.0.1:port, appending accepted messages to store. */
	public static FeedbackServer start(int port, File store) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		FeedbackServer feedback = new FeedbackServer(server, store);
		server.createContext(PATH, feedback::handle);
		server.start();
		return feedback;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!PATH.equals(exchange.getRequestURI().getPath())) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Allow", "POST");
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = parseForm(body);
			String appName = form.getOrDefault("app_nm", "");
			String email = form.get("email");
			String contents = form.get("contents");

			int resultCode;
			if (isBlank(email) || isBlank(contents)) {
				resultCode = RESULT_MISSING_FIELD;
			} else if (append(appName, email, contents)) {
				resultCode = RESULT_STORED;
			} else {
				resultCode = RESULT_NOT_STORED;
			}

			byte[] reply = ("{\"resultCode\":" + resultCode + "}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private synchronized boolean append(String appName, String email, String contents) {
		String line = "{\"app_nm\":" + quote(appName) + ",\"email\":" + quote(email)
				+ ",\"contents\":" + quote(contents) + "}\n";
		try (Writer out = new OutputStreamWriter(new FileOutputStream(store, true), StandardCharsets.UTF_8)) {
			out.write(line);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String quote(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (ch < 0x20) {
					sb.append(String.format("\\u%04x", (int) ch));
				} else {
					sb.append(ch);
				}
			}
		}
		return sb.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File store = new File(args.length > 1 ? args[1] : "feedback-messages.jsonl");
		start(port, store);
		System.out.println("Feedback server stand-in on http://127.0.0.1:" + port + PATH
				+ ", storing messages in " + store.getAbsolutePath());
	}
}
