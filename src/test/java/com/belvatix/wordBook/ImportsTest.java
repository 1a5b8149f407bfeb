/*
 * Runs the online import screens against a ReplacementServer started once for the class; tests
 * reach it through the ServerAddress.SETTING system property, and a few repoint that property at a
 * bare ServerSocket to hold a request open, always restoring it in finally. The PageLoads shadow
 * records "javascript:" URLs and keeps the back history, while loaded and tap call the screen's
 * WebViewClient, fetch gets pages with the shared CookieManager, and bridge calls HTMLOUT methods
 * on their own thread. Work finished on other threads is awaited with waitFor, which idles the
 * main looper between sleeps, and results are read back through folderCount, lastFolder and words.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.wordBook.host.App;
import com.belvatix.wordBook.misc.ServerAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/**
 * The online imports against the replacement server. Robolectric's WebView fetches no page, so the
 * test plays the WebView's part: it fetches each page over HTTP, tells the screen's WebViewClient
 * that it loaded, and answers the page scripts' bridge calls from the fetched page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImportsTest.PageLoads.class)
public class ImportsTest {
	/**
	 * Static so that all tests share one server; port 0 lets the system choose a free port.
	 */
	static ReplacementServer server;

	/** Host part, as a real WebView: a page load enters the history, a "javascript:" URL runs a
	 * script in the page instead of navigating, and calls are taken on the UI thread only. */
	@Implements(WebView.class)
	public static class PageLoads extends ShadowWebView {
		/**
		 * The scripts are kept in call order, so tests can check the most recent ones.
		 */
		final List<String> scripts = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url) {
			// A real WebView rejects calls from other threads; here the call fails the test and
			// names the offending thread.
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new RuntimeException("A WebView method was called on thread " + Thread.currentThread().getName());
			// A script URL runs inside the page, so it is only recorded: the current URL and the
			// history stay as they were.
			if (url.startsWith("javascript:"))
				scripts.add(url);
			else {
				super.loadUrl(url);
				// Entering each page in the history makes canGoBack answer as it would on a
				// device.
				pushEntryToHistory(url);
			}
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ReplacementServer(0);
		// The screens build their page addresses from this property, so it must be set before any
		// screen is made.
		System.setProperty(ServerAddress.SETTING, server.address());
	}

	@AfterClass
	public static void stopServer() {
		// Cleared so that later test classes do not reach a stopped server.
		System.clearProperty(ServerAddress.SETTING);
		server.stop();
	}

	/**
	 * The screen's home page loaded, then its first book's page opened as a tap does: the download
	 * button shows only there. Answers the book page's address.
	 */
	private String openFirstBook(Activity screen, String homePath) throws Exception {
		WebView web = screen.findViewById(R.id.webView1);
		View download = screen.findViewById(R.id.btnDownload);
		String home = server.address() + homePath;
		// The screen must have started on its home page; the download button stays hidden there.
		assertEquals(home, web.getUrl());
		loaded(web);
		assertEquals(View.GONE, download.getVisibility());
		// The first link on the home page is taken as the book path, relative to the server, e.g.
		// "/x" becomes the server address plus "/x".
		String book = server.address() + between(fetch(home), "<a href=\"", "\"");
		tap(web, book);
		assertEquals(View.VISIBLE, download.getVisibility());
		return book;
	}

	@Test
	public void daumBookPageDownloadsItsExcelIntoANewFolder() throws Exception {
		// Each test reloads the app, so folder counts start from the same data.
		App.load();
		// as MyFolderActivity's import menu starts it
		DaumWordBookActivity daum = Robolectric.buildActivity(DaumWordBookActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DaumWordBookActivity.class)).setup().get();
		WebView web = daum.findViewById(R.id.webView1);
		View download = daum.findViewById(R.id.btnDownload);
		String book = openFirstBook(daum, "/wordbook.daum.net/open/wordbook/list.do");
		// The book page's first script reads the title of the first "tit_book" element; the test
		// answers it with that title taken from the fetched page.
		assertTrue(shadow(web).scripts.get(0).contains("getElementsByClassName('tit_book')[0].title"));
		bridge(web, "showHTML", between(fetch(book), "class=\"tit_book\" title=\"", "\""));

		int folders = folderCount();
		download.performClick();
		// The download runs off the UI thread, so the test polls until one new folder exists.
		waitFor(() -> folderCount() == folders + 1);
		WordContainer con = lastFolder();
		assertEquals("초등 필수 영단어", con.title);
		// Phonetics are stored with the meaning as shown, e.g. "apple=... [ǽpl];".
		assertEquals("apple=사과 [ǽpl];book=책 [buk];school=학교 [skuːl];", words(con));
	}

	@Test
	public void studyBankPublicBookDownloadsItsTextIntoANewFolder() throws Exception {
		App.load();
		// Registered before the screen is built, so the folder-list broadcast is caught.
		List<String> messages = messages();
		StudyBankActivity bank = Robolectric.buildActivity(StudyBankActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StudyBankActivity.class).putExtra("mode", 0)).setup().get();
		WebView web = bank.findViewById(R.id.webView1);
		View download = bank.findViewById(R.id.btnDownload);
		String book = openFirstBook(bank, "/www.vocabsite.example/openfolder.php");
		// StudyBank sends two scripts; both are answered from the fetched book page.
		answerScripts(web, fetch(book));

		int folders = folderCount();
		download.performClick();
		waitFor(() -> folderCount() == folders + 1);
		WordContainer con = lastFolder();
		assertEquals("TOEIC 기초", con.title);
		assertEquals("apply=지원하다 [əplái];budget=예산 [bʌ́dʒit];contract=계약;", words(con));
		assertTrue(messages.contains("notiChangeFolderList"));
	}

	@Test
	public void studyBankMyBookDownloadsWithTheSiteCookieIntoTheGivenFolder() throws Exception {
		App.load();
		WordContainer target = WordManager.instance().getWordContainerManager().getWordContainerAt(0);
		// The word count of folder 0 is taken before the import, so the two added words can be
		// counted.
		target.open();
		int before = target.getTotalCount();
		target.close();
		// as MyFolderViewActivity's import menu starts it for the open folder
		StudyBankActivity bank = Robolectric.buildActivity(StudyBankActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StudyBankActivity.class).putExtra("mode", 1)
						.putExtra("idx", target.id)).setup().get();
		WebView web = bank.findViewById(R.id.webView1);
		String home = server.address() + "/www.vocabsite.example/myfolder.php";
		assertEquals(home, web.getUrl());
		loaded(web);

		// fetch stored any cookie the home page set, so the book fetch sends it back as the
		// WebView would.
		String book = server.address() + between(fetch(home), "<a href=\"", "\"");
		tap(web, book);
		answerScripts(web, fetch(book));
		bank.findViewById(R.id.btnDownload).performClick();
		// The import appends to the given folder instead of making a new one.
		waitFor(() -> words(target).contains("river=강;mountain=산 [máuntən];"));
		target.open();
		assertEquals(before + 2, target.getTotalCount());
		target.close();
	}

	@Test
	public void studyBankOfflineShowsTheErrorPageAndRetryLoadsHomeOnceOnline() throws Exception {
		App.load();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the screen shows the bundled error page instead of its home page.
		shadowOf(cm).setActiveNetworkInfo(null);
		StudyBankActivity bank = Robolectric.buildActivity(StudyBankActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StudyBankActivity.class).putExtra("mode", 0)).setup().get();
		WebView web = bank.findViewById(R.id.webView1);
		String errPage = "file:///android_asset/loading_err.html";
		assertEquals(errPage, web.getUrl());
		String page = new String(readAll(bank.getAssets().open("loading_err.html")), StandardCharsets.UTF_8);
		// The error page gets its text and its retry action through the HTMLOUT bridge, so all
		// three methods must be callable from the page.
		assertTrue(page.contains("HTMLOUT.getErrMessage()") && page.contains("HTMLOUT.getRetryString()")
				&& page.contains("HTMLOUT.reload()"));
		assertEquals(bank.getString(R.string.msg_err_internet), bridge(web, "getErrMessage"));
		assertEquals(bank.getString(R.string.btn_retry), bridge(web, "getRetryString"));

		// Retrying while still offline stays on the error page.
		bridge(web, "reload");
		assertEquals(errPage, web.getUrl());
		shadowOf(cm).setActiveNetworkInfo(online);
		bridge(web, "reload");
		assertEquals(server.address() + "/www.vocabsite.example/openfolder.php", web.getUrl());
		// The error page remains in the history until the home page finishes loading, which then
		// clears it, so canGoBack turns false.
		assertTrue(web.canGoBack());
		loaded(web);
		assertFalse(web.canGoBack());
	}

	@Test
	public void quizletSearchesPagesAndAddsAChosenSetAsAFolder() throws Exception {
		App.load();
		QuizletActivity quizlet = Robolectric.buildActivity(QuizletActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QuizletActivity.class).putExtra("mode", 0)).setup().get();
		ListView list = quizlet.getListView();
		loaded(quizlet);
		// The first result page holds 5 sets; more adds the 6th, and a further more adds nothing
		// because no further page has results.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("영어 동물 이름(3)", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		quizlet.onMore(null);
		loaded(quizlet);
		assertEquals(6, list.getAdapter().getCount());
		quizlet.onMore(null);
		loaded(quizlet);
		assertEquals(6, list.getAdapter().getCount());

		TextView keyword = quizlet.findViewById(R.id.tfKeyword);
		keyword.setText("animal");
		quizlet.onSearch(null);
		loaded(quizlet);
		// Searching "animal" replaces the list with its single result.
		assertEquals(1, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(quizlet).getNextStartedActivity();
		QuizletViewActivity view = Robolectric.buildActivity(QuizletViewActivity.class, open).setup().get();
		// The view screen shows its title prefixed with "Quizlet:", while the folder it adds takes
		// the plain title.
		assertEquals("Quizlet:Animals in Korean", ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
		// The set's terms load off the UI thread, and the adapter appears only when they arrive.
		waitFor(() -> view.getListAdapter() != null);
		assertEquals(2, view.getListAdapter().getCount());
		int folders = folderCount();
		view.onAddFolder(null);
		assertEquals(folders + 1, folderCount());
		assertEquals("Animals in Korean", lastFolder().title);
		assertEquals("rabbit=토끼;tiger=호랑이;", words(lastFolder()));
		// Adding the folder finishes the view screen.
		assertTrue(view.isFinishing());

		quizlet.onCancelSearchText(null);
		assertEquals("", keyword.getText().toString());
		// Clearing the search empties both the keyword and the list.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void quizletSetWithoutTermsIsRefused() throws Exception {
		App.load();
		QuizletViewActivity view = Robolectric.buildActivity(QuizletViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QuizletViewActivity.class)
						.putExtra("title", "새 영어 단어장").putExtra("setId", 420L)).setup().get();
		waitFor(() -> view.getListAdapter() != null);
		int folders = folderCount();
		view.onAddFolder(null);
		assertEquals("단어가 없어서 추가할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(folders, folderCount());
		assertFalse(view.isFinishing());
	}

	// --- the WebView's part ---

	static PageLoads shadow(WebView web) {
		// The cast holds because the class Config installs PageLoads as the WebView shadow.
		return (PageLoads) Shadow.extract(web);
	}

	/** A tap on a link: the client decides, then the page it loaded finishes. */
	static void tap(WebView web, String url) {
		// The client's return value is ignored: the link counts as followed only if the client
		// loaded it, because loaded then reports web.getUrl().
		shadow(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		loaded(web);
	}

	static void loaded(WebView web) {
		WebViewClient client = shadow(web).getWebViewClient();
		// Start and finish are both reported for the current URL, with no favicon.
		client.onPageStarted(web, web.getUrl(), null);
		client.onPageFinished(web, web.getUrl());
	}

	/** StudyBank's book page scripts: the body's HTML to showHTML, the download box's to getId. */
	static void answerScripts(WebView web, String page) throws Exception {
		List<String> scripts = shadow(web).scripts;
		// The two most recent scripts must be showHTML with the body, then getId with the download
		// box.
		assertTrue(scripts.get(scripts.size() - 2).contains("showHTML('<head>'+document.body.innerHTML"));
		assertTrue(scripts.get(scripts.size() - 1).contains("getId('<head>'+document.getElementById('download').innerHTML"));
		// Each answer is wrapped in head tags, as the scripts send their HTML.
		bridge(web, "showHTML", "<head>" + between(page, "<body>", "</body>") + "</head>");
		bridge(web, "getId", "<head>" + between(page, "<div id=\"download\">", "</div>") + "</head>");
	}

	/** Calls the page's HTMLOUT object as page script does: on the bridge's own thread, and only
	 * methods marked @JavascriptInterface. */
	static Object bridge(WebView web, String name, Object... args) throws Exception {
		Object js = shadow(web).getJavascriptInterface("HTMLOUT");
		Method method = null;
		// Methods are matched by name alone; if several share that name, the last one found is
		// used.
		for (Method m : js.getClass().getDeclaredMethods())
			if (m.getName().equals(name))
				method = m;
		// Only methods that carry @JavascriptInterface are reachable from a page, so the test
		// checks that too.
		assertNotNull(name + " is not callable from the page", method.getAnnotation(JavascriptInterface.class));
		method.setAccessible(true);
		Object[] result = new Object[1];
		Throwable[] error = new Throwable[1];
		final Method call = method;
		// Page calls arrive on a thread other than the UI thread, so the method runs on its own
		// "JavaBridge" thread, which is joined before going on.
		Thread bridge = new Thread(() -> {
			try {
				result[0] = call.invoke(js, args);
			} catch (Throwable e) {
				// The reflective wrapper is dropped so that the method's own exception is
				// reported.
				error[0] = e.getCause() != null ? e.getCause() : e;
			}
		}, "JavaBridge");
		bridge.start();
		bridge.join();
		// Idling after the join runs any UI work the method posted before the result is checked.
		ShadowLooper.idleMainLooper();
		if (error[0] != null)
			throw new AssertionError(error[0]);
		return result[0];
	}

	/** A GET as the WebView makes it: with its cookies, keeping the ones the site sets. */
	static String fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		CookieManager cookies = CookieManager.getInstance();
		// Cookies held for this URL are sent, and a cookie the site sets is kept for later fetches
		// and for the screens.
		if (cookies.getCookie(url) != null)
			conn.setRequestProperty("Cookie", cookies.getCookie(url));
		// Any status other than 200 fails the test.
		assertEquals(200, conn.getResponseCode());
		String set = conn.getHeaderField("Set-Cookie");
		if (set != null)
			cookies.setCookie(url, set);
		return new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8);
	}

	// --- helpers ---

	static void loaded(QuizletActivity quizlet) throws Exception {
		// Loading counts as done only when the progress bar is hidden and the screen's private
		// loading flag, read by reflection, is false.
		waitFor(() -> quizlet.findViewById(R.id.pbarLoading).getVisibility() == View.INVISIBLE
				&& !(Boolean) ReflectionHelpers.getField(quizlet, "loading"));
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 200 times at 25 ms, about 5 s, idling the main looper each round; the final
		// assert fails if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	static List<String> messages() {
		List<String> messages = new ArrayList<>();
		// The receiver collects the "command" extra of every APP_INTENT broadcast and is never
		// unregistered.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				messages.add(intent.getStringExtra("command"));
			}
		}, new IntentFilter(WordManager.APP_INTENT));
		return messages;
	}

	static int folderCount() {
		return WordManager.instance().getWordContainerManager().getCount();
	}

	static WordContainer lastFolder() {
		// The last position holds the newest folder, as the import tests expect.
		return WordManager.instance().getWordContainerManager().getWordContainerAt(folderCount() - 1);
	}

	/** The folder's words in order, as "spelling=meaning [phonetic];". */
	static String words(WordContainer con) {
		con.open();
		// Ordering by _id gives the words in the order they were inserted.
		Cursor c = con.db.rawQuery("select spelling, meaning, phonetic from word order by _id", null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(c.getString(0) + "=" + c.getString(1)
					+ (c.getString(2) == null || c.getString(2).isEmpty() ? "" : " " + c.getString(2)) + ";");
		c.close();
		con.close();
		return s.toString();
	}

	static String between(String s, String start, String end) {
		// Takes the text after the first start up to the next end, e.g. start "<a href=\"" and end
		// "\"" on a link to "/x" give "/x".
		int from = s.indexOf(start) + start.length();
		return s.substring(from, s.indexOf(end, from));
	}

	static byte[] readAll(InputStream in) throws Exception {
		// The stream is closed when reading ends, even if reading fails.
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	@Test
	public void studyBankKeepsItsPageWhenOnlyAPartOfItFailsToLoad() throws Exception {
		App.load();
		StudyBankActivity bank = Robolectric.buildActivity(StudyBankActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StudyBankActivity.class).putExtra("mode", 0)).setup().get();
		WebView web = bank.findViewById(R.id.webView1);
		String home = web.getUrl();
		WebViewClient client = shadow(web).getWebViewClient();
		// Errors for an image or script inside the page leave the page as it is.
		client.onReceivedError(web, request(false), null);
		client.onReceivedHttpError(web, request(false), null);
		assertEquals(home, web.getUrl());
		// An HTTP error for the page itself replaces it with the bundled error page.
		client.onReceivedHttpError(web, request(true), null);
		assertEquals("file:///android_asset/loading_err.html", web.getUrl());
	}

	/** A request for the page itself (main frame), or for an image or script in it. */
	static WebResourceRequest request(boolean mainFrame) {
		return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[] { WebResourceRequest.class }, (p, m, a) -> m.getName().equals("isForMainFrame") ? mainFrame : null);
	}

	@Test
	public void studyBankBookPageWithAFragmentDownloadsAndSaysWhenItCannotSave() throws Exception {
		App.load();
		StudyBankActivity bank = Robolectric.buildActivity(StudyBankActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StudyBankActivity.class).putExtra("mode", 0)).setup().get();
		WebView web = bank.findViewById(R.id.webView1);
		String book = openFirstBook(bank, "/www.vocabsite.example/openfolder.php");
		// A book address with a fragment still counts as the book page, so the download keeps
		// working.
		tap(web, book + "#words");
		answerScripts(web, fetch(book));

		// a downloads folder that takes no new file
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The downloads folder is replaced by a link to /proc, where no new file can be made, so
		// the first download shows a toast and adds no folder.
		downloads.delete();
		Files.createSymbolicLink(downloads.toPath(), Paths.get("/proc"));
		int folders = folderCount();
		bank.findViewById(R.id.btnDownload).performClick();
		assertEquals("단어장을 저장할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		// With a real folder back in place, the same download succeeds.
		downloads.delete();
		downloads.mkdirs();
		bank.findViewById(R.id.btnDownload).performClick();
		waitFor(() -> folderCount() == folders + 1);
		assertEquals("TOEIC 기초", lastFolder().title);
	}

	static QuizletActivity quizlet() {
		return Robolectric.buildActivity(QuizletActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QuizletActivity.class).putExtra("mode", 0)).setup().get();
	}

	@Test
	public void quizletMoreTappedTwiceReadsTheNextPageOnceIntoAListThatKeepsUp() throws Exception {
		App.load();
		QuizletActivity quizlet = quizlet();
		ListView list = quizlet.getListView();
		loaded(quizlet);
		try (ServerSocket later = new ServerSocket(0)) {
			// A socket that accepts but only answers when answer is called keeps the first request
			// pending while more is tapped a second time.
			System.setProperty(ServerAddress.SETTING, "http://127.0.0.1:" + later.getLocalPort());
			quizlet.onMore(null);
			quizlet.onMore(null);
			// Only one connection is accepted; a second request from the second tap would stay
			// unaccepted and never be answered.
			later.setSoTimeout(5000);
			Socket page = later.accept();
			ShadowLooper.idleMainLooper();
			answer(page);
		} finally {
			System.setProperty(ServerAddress.SETTING, server.address());
		}
		// the page is read: until the UI thread takes it, the list and its adapter agree (ListView
		// throws at its next layout otherwise)
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(25);
		// Once the reading thread has posted its result, and before the UI thread runs it, the
		// ListView and its adapter must still agree on the count.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		loaded(quizlet);
		// The one page read adds exactly one set, making 6.
		assertEquals(6, list.getAdapter().getCount());
	}

	/** Answers the request waiting on the socket as the replacement server answers it. */
	static void answer(Socket request) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8));
		// The request line has the form method, path, version, so the second field is the path.
		String path = in.readLine().split(" ")[1];
		// Headers are skipped up to the blank line that ends them.
		while (!in.readLine().isEmpty())
			;
		// The body comes from the real server at the same path; closing the socket marks its end.
		request.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + fetch(server.address() + path)).getBytes(StandardCharsets.UTF_8));
		request.close();
	}

	@Test
	public void quizletNewSearchOvertakesARunningOne() throws Exception {
		App.load();
		QuizletActivity quizlet = quizlet();
		ListView list = quizlet.getListView();
		loaded(quizlet);
		try (ServerSocket silent = new ServerSocket(0)) {
			// a search whose answer has not come when the next search starts
			System.setProperty(ServerAddress.SETTING, "http://127.0.0.1:" + silent.getLocalPort());
			quizlet.onSearch(null);
			silent.setSoTimeout(5000);
			// The first search is accepted but never answered, so it is still running when the
			// second search starts against the real server.
			Socket running = silent.accept();
			System.setProperty(ServerAddress.SETTING, server.address());
			((TextView) quizlet.findViewById(R.id.tfKeyword)).setText("animal");
			quizlet.onSearch(null);
			loaded(quizlet);
			// The held connection is closed only after the second search has finished; its single
			// "animal" result must still be the list's content.
			running.close();
			assertEquals(1, list.getAdapter().getCount());
		} finally {
			System.setProperty(ServerAddress.SETTING, server.address());
		}
	}
}
