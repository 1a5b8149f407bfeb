/*
 * Shows a word-book website in a WebView and lets the user import the word book on the current
 * page. After each page loads, onPageFinished picks the public or personal URL paths and, on a
 * word-book page, shows the download button and injects scripts that hand page HTML to the HTMLOUT
 * bridge. The bridge's showHTML and getId scrape wordBookTitle and rawId from that HTML;
 * onAddFolder then downloads the file with the site's cookies, imports it and notifies the folder
 * list. The bridge runs off the UI thread, so it reads the page URL through the volatile
 * loadedPageUrl.
 */
package com.belvatix.wordBook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.belvatix.wordBook.misc.ServerAddress;

import java.io.File;
import java.io.IOException;

@SuppressLint("SetJavaScriptEnabled")
public class StudyBankActivity extends Activity {

	/**
	 * These URL fields start with the public paths and are switched to the personal ones when mode
	 * is non-zero and by every onPageFinished; the prefix is the one fixed part.
	 */
	private String studyBankHome = ServerAddress.of("http://www.vocabsite.example/openfolder.php");
	private static final String studyBankPrefix = ServerAddress.of("http://www.vocabsite.example");
	private String studyBankDownUrl = "/dic/global_download.php?id=";
	private String studyBankItem = "/openword.php?id=";

	private String studyBankMyWordBook = ServerAddress.of("http://www.vocabsite.example/myfolder.php");
	private String studyBankMyWordBookDown = "/dic/dic_download.php?id=";
	private String studyBankMyItem = "/myword.php?id=";

	/**
	 * Set by the bridge's reload so that the next finished page clears the back history, leaving
	 * the reloaded home page as the first entry.
	 */
	private boolean isClearHistory = false;

	private WordManager manager;

	private WebView webView;
	private boolean keyboardVisible;

	private int mode;
	private Long idx;
	private Button btnDownload;
	private Context mContext;
	private URLDownloader downloader;
	private String rawId;
	private String wordBookTitle;

	private boolean isFromTab;

	/**
	 * Written on the UI thread in onPageStarted and onPageFinished and read by bridge methods on
	 * another thread.
	 */
	private volatile String loadedPageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_studybank);

		isFromTab = getIntent().getBooleanExtra("fromTab", false);
		if (isFromTab) {
			findViewById(R.id.titleBar).setVisibility(View.GONE);
		}

		mode = getIntent().getIntExtra("mode", 0);
		// Defaults to -1 when no idx extra is given and is passed unchanged to importTXT.
		idx = getIntent().getLongExtra("idx", -1);

		if (mode != 0) {
			studyBankHome = studyBankMyWordBook;
			studyBankDownUrl = studyBankMyWordBookDown;
			studyBankItem = studyBankMyItem;
		}

		manager = WordManager.instance();
		btnDownload = (Button) findViewById(R.id.btnDownload);
		btnDownload.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.webView1);
		setupWebview();

		if (isOnline(this))
			webView.loadUrl(studyBankHome);
		else
			webView.loadUrl("file:///android_asset/loading_err.html");

		// Sets the result to OK when the screen is created, whatever the user then does.
		Utils.setResultOk(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// WebView history is used first; only when it is empty does back go to the parent tab host
		// or close this activity.
		if (webView.canGoBack())
			webView.goBack();
		else
			if (isFromTab)
				getParent().onBackPressed();
			 else
				super.onBackPressed();
	}

	public void onAddFolder(View v) {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.getInstance().startSync();
		// The site's cookies are handed to the downloader so the download request carries the
		// WebView's session.
		String cookie = cookieManager.getCookie(studyBankHome);

		final String title;
		Utils.log("getTitle " + wordBookTitle);
		title = wordBookTitle;
		String currUrl = webView.getUrl();
		// The current URL must be prefix + item path + a number, maybe followed by more parameters
		// or a fragment, or parseInt throws and nothing is downloaded. E.g. prefix (28 chars) +
		// "/openword.php?id=" (17) gives pos 45, and ".../openword.php?id=123#top" yields "123".
		int pos = (studyBankPrefix + studyBankItem).length();
		// the current page must have a numeric word book id
		Integer.parseInt(currUrl.substring(pos).replaceFirst("[^0-9].*", ""));
		// rawId and title come from the getId and showHTML bridge calls made when the page
		// finished loading.
		final String url = studyBankPrefix + studyBankDownUrl + rawId;

		File outputDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File outputFile = null;
		try {
			// The suffix has no dot, so the name ends like "data123txt". If creation fails,
			// nothing is downloaded.
			outputFile = File.createTempFile("data", "txt", outputDir);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "단어장을 저장할 수 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		final String savePath = outputFile.getAbsolutePath();

		Utils.log(title + "$$$" + url + "$$$" + savePath);

		// Runs when the download finishes: imports the saved text file under the scraped title and
		// idx, shows a toast, and broadcasts notiChangeFolderList so folder lists can refresh.
		URLDownloader.OnFinishListener listener = new URLDownloader.OnFinishListener() {
			@Override
			public void onFinish(URLDownloader downloader) {
				DataUtils.importTXT(new File(savePath), title, idx);
				Toast.makeText(StudyBankActivity.this, "단어장을 추가했습니다.",
						Toast.LENGTH_SHORT).show();

				manager.sendMessage(StudyBankActivity.this,
						"notiChangeFolderList", null);
			}

		};

		downloader = new URLDownloader(this, url, savePath, listener);
		downloader.setCookie(cookie);
		downloader.start();
	}

	public void onClose(View v) {
		finish();
	}

	@SuppressWarnings("deprecation")
	private void setupWebview() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Records whether a hardware keyboard is exposed, based on the
						// configuration at each layout pass.
						if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
							keyboardVisible = true;
						} else {
							keyboardVisible = false;
						}
					}
				});

		class MyJavaScriptInterface {
			MyJavaScriptInterface() {
			}

			@JavascriptInterface
			public void showHTML(String html) {
				if (!isStudyBankPage())
					return;
				int pos;
				// Takes the text after the first item link up to the next '<', then drops
				// everything through the first '>', e.g. /openword.php?id=12">Basic Words</a>
				// gives 12">Basic Words and then Basic Words.
				if ((pos = html.indexOf(studyBankItem)) != -1) {
					int end;
					if ((end = html.indexOf("<", pos + studyBankItem.length())) != -1) {
						Utils.log(html.length() + "/"
								+ (pos + studyBankItem.length()) + "/" + end);
						wordBookTitle = html.substring(pos
								+ studyBankItem.length(), end);
						wordBookTitle = wordBookTitle
								.substring(wordBookTitle.indexOf(">") + 1);
						Utils.log(wordBookTitle);
					}
				}
			}

			@JavascriptInterface
			public void getId(String html) {
				if (!isStudyBankPage())
					return;
				int pos;
				// Takes the text between the download path and the closing ';" e.g.
				// /dic/global_download.php?id=345';" gives rawId 345.
				if ((pos = html.indexOf(studyBankDownUrl)) != -1) {
					int end;
					if ((end = html.indexOf("';\"", pos
							+ studyBankDownUrl.length())) != -1) {
						Utils.log(html.length() + "/"
								+ (pos + studyBankDownUrl.length()) + "/" + end);
						rawId = html.substring(pos + studyBankDownUrl.length(),
								end);
						Utils.log("get rawId === " + rawId);
					}
				}
			}

			@JavascriptInterface
			public void reload() {
				// Called on the bridge's thread; the WebView is driven on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isClearHistory = true;
						if (isOnline(StudyBankActivity.this))
							webView.loadUrl(studyBankHome);
						else
							webView.loadUrl("file:///android_asset/loading_err.html");
					}
				});
			}

			/**
			 * The page scripts call this and getRetryString to get strings from the app's
			 * resources.
			 */
			@JavascriptInterface
			public String getErrMessage() {
				return getResources().getString(R.string.msg_err_internet);
			}

			@JavascriptInterface
			public String getRetryString() {
				return getResources().getString(R.string.btn_retry);
			}
		}

		webView.addJavascriptInterface(new MyJavaScriptInterface(),
				"HTMLOUT");

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				loadedPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadedPageUrl = url;
				// Personal item pages switch all paths to the personal set; any other page
				// restores the public set, so the mode chosen in onCreate lasts only until the
				// first page finishes.
				if (url.contains(studyBankMyItem)) {
					studyBankHome = studyBankMyWordBook;
					studyBankDownUrl = studyBankMyWordBookDown;
					studyBankItem = studyBankMyItem;
				} else {
					studyBankHome = ServerAddress.of("http://www.vocabsite.example/openfolder.php");
					studyBankDownUrl = "/dic/global_download.php?id=";
					studyBankItem = "/openword.php?id=";
				}
				final boolean isWordBookPage = url.indexOf(studyBankItem) != -1;

				btnDownload.setVisibility(isWordBookPage ? View.VISIBLE
						: View.GONE);

				if (isWordBookPage) {
					Utils.log("show title");
					// The two javascript: loads send the body HTML and the download element's HTML
					// to showHTML and getId; both are wrapped in '<head>' text before sending.
					webView.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.body.innerHTML+'</head>');");
					webView.loadUrl("javascript:window.HTMLOUT.getId('<head>'+document.getElementById('download').innerHTML+'</head>');");
				}

				if (isClearHistory) {
					webView.clearHistory();
					isClearHistory = false;
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded by this WebView, and returning true stops the default
				// handling; when offline the error page is shown instead.
				if (isOnline(StudyBankActivity.this))
					view.loadUrl(url);
				else
					webView.loadUrl("file:///android_asset/loading_err.html");
				return true;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				 // Fires for any failing resource; only a failing main page is replaced with the
				 // error page.
				 if (request.isForMainFrame())
					 view.loadUrl("file:///android_asset/loading_err.html");
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				 if (request.isForMainFrame())
					 view.loadUrl("file:///android_asset/loading_err.html");
				super.onReceivedHttpError(view, request, errorResponse);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

		});
	}

	private boolean isStudyBankPage() {
		// Reads the volatile field once, so the null check and the prefix test see the same value.
		String url = loadedPageUrl;
		// Requiring a '/' after the prefix means a host that only begins with the same text does
		// not match.
		return url != null && url.startsWith(studyBankPrefix + "/");
	}

	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(CONNECTIVITY_SERVICE);
		// Online means an active network exists and reports itself connected; no active network
		// counts as offline.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

}
