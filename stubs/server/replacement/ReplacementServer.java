// Stand-in for the web servers the app reaches (word report, and the word-book sites it imports
// from), which cannot be had here: one small working server on this machine. A request for
// http://HOST/PATH reaches it as /HOST/PATH once the app's "wordbook.server" setting points at it
// (see com.belvatix.wordBook.misc.ServerAddress).
//
// Start it:  java stubs/server/replacement/ReplacementServer.java 8080
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplacementServer {
	private final HttpServer server;
	/** Each word report received, as its form fields. */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public ReplacementServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/wordbook.example/wordbook/word_report.php", this::wordReport);
		server.start();
	}

	/** The setting's value that points the app here, e.g. http://127.0.0.1:8080 */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void wordReport(HttpExchange ex) throws IOException {
		Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		boolean valid = "POST".equals(ex.getRequestMethod()) && form.containsKey("wd") && !form.get("wd").isEmpty()
				&& ("R".equals(form.get("type")) || "C".equals(form.get("type")));
		if (valid)
			reports.add(form);
		reply(ex, valid ? 200 : 400, "text/plain", (valid ? "ok" : "error").getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		ReplacementServer s = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("serving at " + s.address());
	}
}
