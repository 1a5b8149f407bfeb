// Stand-in for the web servers the app reaches (word report, and the word-book sites it imports
// from), which cannot be had here: one small working server on this machine. A request for
// http://HOST/PATH reaches it as /HOST/PATH once the app's "wordbook.server" setting points at it
// (see com.belvatix.wordBook.misc.ServerAddress).
//
// The word-book sites serve the books in stubs/server/data (read at each request): Daum's list and
// book pages and each book as .xls (built here with jxl); StudyBank's public and "my" lists, book
// pages and text downloads (its pages hand out a session cookie, which "my" downloads need: the
// sign-in stand-in); the Quizlet API 2.0 "search/sets" (title or description, pages of
// QUIZLET_PAGE sets) and "sets?set_ids=" (with terms).
//
// Start it (from the project folder, with jxl on the class path):
//   java -cp ~/.m2/repository/net/sourceforge/jexcelapi/jxl/2.6.12/jxl-2.6.12.jar stubs/server/replacement/ReplacementServer.java 8080
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ReplacementServer {
	private final HttpServer server;
	/** Each word report received, as its form fields. */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	static final Path DATA = Paths.get("stubs/server/data");
	static final String DAUM = "/wordbook.daum.net", STUDYBANK = "/www.vocabsite.example";
	static final int QUIZLET_PAGE = 5;
	/** Session ids the StudyBank pages handed out. */
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public ReplacementServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/wordbook.example/wordbook/word_report.php", this::wordReport);
		server.createContext(DAUM + "/open/", this::daum);
		server.createContext(STUDYBANK + "/", this::studyBank);
		server.createContext("/api.quizlet.com/2.0/", this::quizlet);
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
		Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		boolean valid = "POST".equals(ex.getRequestMethod()) && form.containsKey("wd") && !form.get("wd").isEmpty()
				&& ("R".equals(form.get("type")) || "C".equals(form.get("type")));
		if (valid)
			reports.add(form);
		reply(ex, valid ? 200 : 400, "text/plain", (valid ? "ok" : "error").getBytes(StandardCharsets.UTF_8));
	}

	/** A word book of a data file: its "= " line's fields (id, title, ...) and its word lines. */
	static class Book {
		final String[] head;
		final List<String[]> words = new ArrayList<>();

		Book(String[] head) {
			this.head = head;
		}
	}

	static List<Book> books(String file) throws IOException {
		List<Book> books = new ArrayList<>();
		for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
			if (line.startsWith("= "))
				books.add(new Book(line.substring(2).split("\t")));
			else if (!line.isEmpty() && !line.startsWith("#"))
				books.get(books.size() - 1).words.add(line.split("\t"));
		}
		return books;
	}

	static Book find(List<Book> books, String id) {
		for (Book b : books)
			if (b.head[0].equals(id))
				return b;
		return null;
	}

	private void daum(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(DAUM.length());
		List<Book> books = books("daum.txt");
		Book book = find(books, query(ex).get("id"));
		if (path.equals("/open/wordbook/list.do")) {
			StringBuilder list = new StringBuilder("<ul>");
			for (Book b : books)
				list.append("<li><a href=\"" + DAUM + "/open/wordbook.do?id=" + b.head[0] + "\">" + html(b.head[1]) + "</a></li>");
			replyHtml(ex, "Daum", list + "</ul>");
		} else if (path.equals("/open/wordbook.do") && book != null) {
			String title = html(book.head[1]);
			replyHtml(ex, title, "<div id=\"mArticle\"><h3 class=\"tit_book\" title=\"" + title + "\">" + title + "</h3>"
					+ wordList(book) + "</div>");
		} else if (path.equals("/open/wordbook.xls") && book != null) {
			reply(ex, 200, "application/vnd.ms-excel", excel(book));
		} else
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** A sheet of the book's words under the header 단어, 뜻, 발음. */
	static byte[] excel(Book book) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook workbook = Workbook.createWorkbook(out);
		WritableSheet sheet = workbook.createSheet("words", 0);
		try {
			String[] header = { "단어", "뜻", "발음" };
			for (int c = 0; c < 3; c++)
				sheet.addCell(new Label(c, 0, header[c]));
			for (int r = 0; r < book.words.size(); r++)
				for (int c = 0; c < 3; c++)
					sheet.addCell(new Label(c, r + 1, field(book.words.get(r), c)));
			workbook.write();
			workbook.close();
		} catch (WriteException e) {
			throw new IOException(e);
		}
		return out.toByteArray();
	}

	private void studyBank(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(STUDYBANK.length());
		boolean my = path.startsWith("/my") || path.equals("/dic/dic_download.php");
		List<Book> books = books(my ? "studybank_my.txt" : "studybank_open.txt");
		Book book = find(books, query(ex).get("id"));
		String item = STUDYBANK + (my ? "/myword.php?id=" : "/openword.php?id=");
		String sid = null;
		for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String pair : cookie.split(";\\s*"))
				if (pair.startsWith("sid="))
					sid = pair.substring(4);
		boolean signedIn = sid != null && sessions.contains(sid);
		if (path.startsWith("/dic/")) {
			if (book == null || (my && !signedIn)) {
				reply(ex, book == null ? 404 : 403, "text/plain", "no word book".getBytes(StandardCharsets.UTF_8));
				return;
			}
			StringBuilder text = new StringBuilder();
			for (String[] w : book.words)
				text.append(w[0] + "//" + (w.length > 2 ? w[2] + "//" : "") + w[1] + "\r\n");
			reply(ex, 200, "text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!signedIn) {
			sid = UUID.randomUUID().toString();
			sessions.add(sid);
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
		}
		if (path.equals("/openfolder.php") || path.equals("/myfolder.php")) {
			StringBuilder list = new StringBuilder("<ul>");
			for (Book b : books)
				list.append("<li><a href=\"" + item + b.head[0] + "\">" + html(b.head[1]) + "</a></li>");
			replyHtml(ex, "StudyBank", list + "</ul>");
		} else if ((path.equals("/openword.php") || path.equals("/myword.php")) && book != null) {
			String down = STUDYBANK + (my ? "/dic/dic_download.php?id=" : "/dic/global_download.php?id=") + book.head[0];
			replyHtml(ex, html(book.head[1]), "<h3><a href=\"" + item + book.head[0] + "\">" + html(book.head[1]) + "</a></h3>"
					+ wordList(book) + "<div id=\"download\"><button onclick=\"location.href='" + down + "';\">Download</button></div>");
		} else
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private void quizlet(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = query(ex);
		List<Book> sets = books("quizlet.txt");
		StringBuilder json = new StringBuilder();
		if (path.endsWith("/search/sets")) {
			String q = query.getOrDefault("q", "").toLowerCase();
			List<Book> found = new ArrayList<>();
			for (Book s : sets)
				if (s.head[1].toLowerCase().contains(q) || s.head[3].toLowerCase().contains(q))
					found.add(s);
			// The page size is fixed at QUIZLET_PAGE, and no per_page, client_id or access token
			// is read. The Quizlet API 2.0 takes per_page and refuses calls that carry neither a
			// client_id nor an access token.
			int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
			json.append("{\"total_results\":" + found.size() + ",\"total_pages\":" + (found.size() + QUIZLET_PAGE - 1) / QUIZLET_PAGE
					+ ",\"page\":" + page + ",\"sets\":[");
			for (int i = (page - 1) * QUIZLET_PAGE; i < Math.min(found.size(), page * QUIZLET_PAGE); i++)
				json.append(i % QUIZLET_PAGE == 0 ? "" : ",").append(setJson(found.get(i), false));
			json.append("]}");
		} else if (path.endsWith("/sets")) {
			json.append('[');
			for (String id : query.getOrDefault("set_ids", "").split(","))
				if (find(sets, id) != null)
					json.append(json.length() > 1 ? "," : "").append(setJson(find(sets, id), true));
			json.append(']');
		} else {
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static String setJson(Book s, boolean withTerms) {
		StringBuilder json = new StringBuilder("{\"id\":" + s.head[0] + ",\"url\":" + json("/" + s.head[0] + "/")
				+ ",\"title\":" + json(s.head[1]) + ",\"created_by\":" + json(s.head[2])
				+ ",\"term_count\":" + s.words.size() + ",\"description\":" + json(s.head[3]));
		if (withTerms) {
			json.append(",\"terms\":[");
			for (int i = 0; i < s.words.size(); i++)
				json.append(i == 0 ? "" : ",").append("{\"id\":" + (i + 1) + ",\"term\":" + json(s.words.get(i)[0])
						+ ",\"definition\":" + json(s.words.get(i)[1]) + "}");
			json.append(']');
		}
		return json.append('}').toString();
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String field(String[] word, int i) {
		return i < word.length ? word[i] : "";
	}

	static String wordList(Book book) {
		StringBuilder list = new StringBuilder("<ul>");
		for (String[] w : book.words)
			list.append("<li>" + html(w[0]) + " " + html(field(w, 2)) + " " + html(w[1]) + "</li>");
		return list + "</ul>";
	}

	static Map<String, String> query(HttpExchange ex) {
		String query = ex.getRequestURI().getRawQuery();
		return parseForm(query == null ? "" : query);
	}

	static void replyHtml(HttpExchange ex, String title, String body) throws IOException {
		reply(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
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
