/*
 * Shows an online word book listing in a WebView and lets the user import the word book currently
 * open. When a page finishes loading, its URL is checked against the word book item prefix. On a
 * match, the download button appears and injected JavaScript reports the book's title back through
 * the HTMLOUT bridge into wordBookTitle. onAddFolder then takes the numeric id from the current
 * URL, downloads the spreadsheet export to a cache file and, once the download finishes, imports
 * it with that title and the idx extra. Back navigation steps through the WebView history before
 * leaving the activity.
 */
package com.belvatix.wordBook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.belvatix.wordBook.misc.ServerAddress;

import java.io.File;
import java.io.IOException;

@SuppressLint("SetJavaScriptEnabled")
public class DaumWordBookActivity extends Activity {
	private boolean keyboardVisible;
	private WebView webView;
	private Button btnDownload;
	private URLDownloader downloader;
	private String wordBookTitle;
	/**
	 * Read from the launching intent's "idx" extra, or -1 when it is absent, and passed unchanged
	 * to the import.
	 */
	private Long idx;
	
	
	private static final String daumWordBookHome = ServerAddress.of("http://wordbook.daum.net/open/wordbook/list.do");
	private static final String daumWordBookItem = ServerAddress.of("http://wordbook.daum.net/open/wordbook.do?id=");
	private static final String daumWordBookExcelUrl = ServerAddress.of("http://wordbook.daum.net/open/wordbook.xls?id=");	

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daum_word_book);

		idx = getIntent().getLongExtra("idx", -1);
		
		btnDownload = (Button) findViewById(R.id.btnDownload);
		btnDownload.setVisibility(View.GONE);
		
		webView = (WebView) findViewById(R.id.webView1);
		setupWebview();
		webView.loadUrl(daumWordBookHome);
		Utils.setResultOk(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onBackPressed() {
	    if(webView.canGoBack()) {
	        webView.goBack();
	    } else {
	        super.onBackPressed();
	    }
	}
	
	public void onAddFolder(View view) {
		Utils.log("getTitle " + wordBookTitle);
		final String title = wordBookTitle;
		String currUrl = webView.getUrl();
		// The book id is whatever follows the item URL prefix: a current URL made of that prefix
		// followed by 1234 gives bookId 1234. The button only appears on pages that start with
		// that prefix.
		int pos = daumWordBookItem.length();
		int bookId = Integer.parseInt(currUrl.substring(pos));
		String excelUrl = daumWordBookExcelUrl + bookId;			
		
		File outputDir = getCacheDir();
		File tmpfile = null;
		
		try {
			// createTempFile picks a unique name in the cache directory. The suffix has no leading
			// dot, so the name ends directly in "xls".
			tmpfile = File.createTempFile("data", "xls", outputDir);
		} catch (IOException e) {
			e.printStackTrace();
		}			

		final String savePath = tmpfile.getAbsolutePath();
		Utils.log(title + "$$$" + excelUrl + "$$$" + savePath);
				
		URLDownloader.OnFinishListener onDownloadFinishListener = new URLDownloader.OnFinishListener() {
			@Override
			public void onFinish(URLDownloader downloader) {
				// Runs after the download finishes. title and savePath were captured when the
				// button was pressed, so changing pages later does not change which book is
				// imported.
				DataUtils.importExcel(new File(savePath), title, idx);
				Toast.makeText(DaumWordBookActivity.this, "단어장을 추가했습니다.", Toast.LENGTH_SHORT).show();
			}
		};		
		
		downloader = new URLDownloader(this, excelUrl, savePath, onDownloadFinishListener);
		downloader.start();
	}
	
	public void onClose(View v) {
		this.finish();
	}
	
	private void setupWebview() {
		webView.getSettings().setJavaScriptEnabled(true);
	
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setBuiltInZoomControls(true);
		
		// keyboardVisible is recomputed from the current configuration on every layout pass.
		webView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (DaumWordBookActivity.this.getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
							keyboardVisible = true;
						} else {
							keyboardVisible = false;
						}
					}
					
				});

		// receives the word book title extracted from the page by JavaScript
		class MyJavaScriptInterface {
		    @JavascriptInterface
		    public void showHTML(String html) {
		       // Stores the title reported by the injected script, which onAddFolder reads when
		       // the user asks for an import.
		       wordBookTitle = html;
		       
		       Utils.log(wordBookTitle);
		    }
		}
	
		// The name HTMLOUT must match the window.HTMLOUT object that the script injected in
		// onPageFinished calls.
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		
		webView.setWebViewClient(new WebViewClient() {	
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only URLs that start with the item prefix count as a word book page. All other
				// pages hide the button.
				boolean isWordPage = url.indexOf(daumWordBookItem) == 0;
				
				btnDownload.setVisibility(isWordPage ? View.VISIBLE : View.GONE);
				
				if(isWordPage) {
					Utils.log("show title");
					// Reads the title attribute of the first element with class tit_book inside
					// the element with id mArticle and passes it to showHTML. If the page lacks
					// either element, the script fails and the stored title keeps its earlier
					// value.
					webView.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementById('mArticle').getElementsByClassName('tit_book')[0].title);");
				}
			}
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this same WebView, so navigation stays inside the activity,
				// where onPageFinished and the back history can see it.
				view.loadUrl(url);
				return true;
			} 
			
		});
				
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Returning true marks page alerts as handled, so no dialog is shown.
				return true;
			}
		});
	}
}
