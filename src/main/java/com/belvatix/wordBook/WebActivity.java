/*
 * Shows five web dictionary pages for one keyword, each in its own WebView in the same layout,
 * with a row of five buttons choosing which view is visible. onCreate takes the manager's
 * dictionaries and calls init. init wires the buttons and the keyword field, builds the five URLs
 * from an optional "query" extra, and loads only the first page; each other view loads its stored
 * URL the first time its button is picked. A search, from the field's Enter key or the search
 * button, rebuilds all five URLs, reloads every view, and records the word in the manager's
 * history list. The mode field tracks the visible view so that back navigates inside it.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class WebActivity extends Activity implements View.OnClickListener{

	/**
	 * Set from WordManager.instance() in onCreate; addHistory and getCurrentDictionary both read
	 * it.
	 */
	WordManager manager;
	/**
	 * Tab ids kept in mode; they are only compared with each other, so they just need to differ.
	 */
	private static final int WEB_DIC_1 = 16;
	private static final int WEB_DIC_2 = 17;
	private static final int WEB_DIC_3 = 18;
	private static final int WEB_DIC_4 = 19;
	private static final int WEB_DIC_5 = 20;
	
	private Button dic1, dic2, dic3, dic4, dic5;
	private WebView mWebView1, mWebView2, mWebView3, mWebView4, mWebView5;
	private EditText tfKeyword;
	private ProgressBar progressBar;
	
	private DBDictionary ekDic, keDic, idiomDic, eeDic;	// 당장 사용 가능한 사전 목록
	
	/**
	 * The visible view. It starts on the first one to match the selection set in init, and only
	 * onClick changes it.
	 */
	private int mode = WEB_DIC_1;
	
	/**
	 * Per-tab URLs. init and searchKeyword set them, and onClick loads one into its view when that
	 * view has no page yet.
	 */
	String addUrl1 = "";
	String addUrl2 = "";
	String addUrl3 = "";
	String addUrl4 = "";
	String addUrl5 = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		
		manager = WordManager.instance();
		ekDic = WordManager.instance().getEKDictionary();
		keDic = WordManager.instance().getKEDictionary();
		idiomDic = WordManager.instance().getIdiomDictionary();
		eeDic = WordManager.instance().getEEDictionary();
		
		init();
	}
	
	private void init() {
		dic1 = (Button) findViewById(R.id.btn_dic1);
		dic2 = (Button) findViewById(R.id.btn_dic2);
		dic3 = (Button) findViewById(R.id.btn_dic3);
		dic4 = (Button) findViewById(R.id.btn_dic4);
		dic5 = (Button) findViewById(R.id.btn_dic5);
		
		dic1.setOnClickListener(this);
		dic2.setOnClickListener(this);
		dic3.setOnClickListener(this);
		dic4.setOnClickListener(this);
		dic5.setOnClickListener(this);
		
		dic1.setSelected(true);
		dic2.setSelected(false);
		dic3.setSelected(false);
		dic4.setSelected(false);
		dic5.setSelected(false);
		
		tfKeyword = (EditText) findViewById(R.id.tfKeyword);
		// Both this call and the private IME option below ask the keyboard to start in English
		// input mode.
		Utils.forceSamsungImeEnglish(this, tfKeyword);
		tfKeyword.setPrivateImeOptions("defaultInputmode=english");
		tfKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Enter, which the keyboard's search action also sends, calls here on its key-down
				// and again on its key-up; only the down searches.
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						search();
						hideKeyboard(tfKeyword);
					}
					handled = true;
				}
				// Returning false for any other action leaves it to the editor's default handling.
				return handled;
			}
		});
		
		Intent intent = getIntent();
		// A non-empty "query" extra opens the screen already searched: the word goes into all five
		// URLs, fills the field with the cursor at its end, and is added to history. Without it,
		// each tab opens its site's front page.
		if (intent.getStringExtra("query") != null && !intent.getStringExtra("query").isEmpty()) {
			
			String query = intent.getStringExtra("query");
			String encoded = Uri.encode(query);
			// Uri.encode makes the word safe in the URL: "take off" gives ...&q=take%20off.
			addUrl1="http://m.engdic.daum.net/search.do?&dic=eng&q="+encoded;
			addUrl2="http://m.endic.naver.com/search.nhn?searchOption=all&query="+encoded;
			addUrl3="http://m.engdic.daum.net/search.do?&dic=ee&q="+encoded;
			addUrl4="http://m.engdic.daum.net/search.do?&dic=kor&q="+encoded;
			addUrl5="http://translate.google.co.kr/m/translate#en/ko/"+encoded;
			
			tfKeyword.setText(query);
			tfKeyword.setSelection(query.length());
			addHistory(query);
			hideKeyboard(tfKeyword);
			
		} else {
			addUrl1="http://m.engdic.daum.net/";
			addUrl2="http://m.endic.naver.com/";
			addUrl3="http://m.engdic.daum.net/";
			addUrl4="http://m.engdic.daum.net/";
			addUrl5="http://translate.google.co.kr/";
		}
		
		mWebView1 = (WebView) findViewById(R.id.webview1);
		mWebView2 = (WebView) findViewById(R.id.webview2);
		mWebView3 = (WebView) findViewById(R.id.webview3);
		mWebView4 = (WebView) findViewById(R.id.webview4);
		mWebView5 = (WebView) findViewById(R.id.webview5);
		
		progressBar = (ProgressBar) findViewById(R.id.progress);
		
		
		// 웹뷰1
		mWebView1.setWebViewClient(new WebClient());
		
		// A wide viewport with the smallest initial scale opens each page zoomed out to its full
		// width, and zoom support lets the user zoom back in.
		WebSettings set1 = mWebView1.getSettings();
		set1.setJavaScriptEnabled(true);
		set1.setSupportZoom(true);                
		set1.setUseWideViewPort(true);  
		mWebView1.setInitialScale(1);
		mWebView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// 웹뷰2
		mWebView2.setWebViewClient(new WebClient());
		
		WebSettings set2 = mWebView2.getSettings();
		set2.setJavaScriptEnabled(true);
		set2.setSupportZoom(true);                
		set2.setUseWideViewPort(true);  
		mWebView2.setInitialScale(1);
		mWebView3.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// 웹뷰3
		mWebView3.setWebViewClient(new WebClient());
		
		WebSettings set3 = mWebView3.getSettings();
		set3.setJavaScriptEnabled(true);
		set3.setSupportZoom(true);                
		set3.setUseWideViewPort(true);  
		mWebView3.setInitialScale(1);
		mWebView4.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// 웹뷰4
		mWebView4.setWebViewClient(new WebClient());
		
		WebSettings set4 = mWebView4.getSettings();
		set4.setJavaScriptEnabled(true);
		set4.setSupportZoom(true);                
		set4.setUseWideViewPort(true);  
		mWebView4.setInitialScale(1);
		mWebView5.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// 웹뷰5
		mWebView5.setWebViewClient(new WebClient());
		
		WebSettings set5 = mWebView5.getSettings();
		set5.setJavaScriptEnabled(true);
		set5.setSupportZoom(true);
		set5.setUseWideViewPort(true);  
		mWebView5.setInitialScale(1);
		
		// Only the first view loads now. Views 2 to 5 wait until their button is first picked,
		// unless a search loads all five first.
		mWebView1.loadUrl(addUrl1);
		
		
		// All five views report to one progress bar, so a hidden view that is loading also moves
		// it.
		mWebView1.setWebChromeClient(new WebChromeClient(){                
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            progressBar.setProgress(newProgress);
	        }
	    });
		mWebView2.setWebChromeClient(new WebChromeClient(){                
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            progressBar.setProgress(newProgress);
	        }
	    });
		mWebView3.setWebChromeClient(new WebChromeClient(){                
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            progressBar.setProgress(newProgress);
	        }
	    });
		mWebView4.setWebChromeClient(new WebChromeClient(){                
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            progressBar.setProgress(newProgress);
	        }
	    });
		mWebView5.setWebChromeClient(new WebChromeClient(){                
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            progressBar.setProgress(newProgress);
	        }
	    });
		
		Button btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				search();
			}
		});
	}
	
	private void search() {
		// An empty or blank keyword loads no page and adds nothing to history.
		String keyword = tfKeyword.getText().toString().trim();
		searchKeyword(keyword);
		// 히스토리 목록 갱신
		if (keyword.length() > 0)
			addHistory(keyword);
		// The keyboard is hidden even when the keyword was blank.
		hideKeyboard(tfKeyword);
	}
	
	// 키보드를 숨김
	void hideKeyboard(EditText et) {
		// Flags 0 hides the keyboard however it was opened.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tfKeyword.getWindowToken(), 0);
	}
	
	/**
	 * Clears the keyword and reopens the keyboard so a new word can be typed at once.
	 */
	public void onSearchKeywordCancel(View v) {
		tfKeyword.setText("");
		Utils.showKeyboard(this, tfKeyword);
	}
	
	/**
	 * Looks the word up in the embedded dictionary that the manager selects, so the history entry
	 * can carry its meaning. If the lookup throws or finds nothing, a Word holding only the
	 * spelling is used. The Word returned by the list replaces the local one and is what this
	 * method returns. Listeners are then told that the history changed, and also that the folder
	 * list changed when autoCopyFolder reports a copy. With no manager or no list, nothing is
	 * recorded.
	 */
	public Word addHistory(String keyword) {
		// 히스토리 목록 갱신
		Word dicWord = null;
		try {
			dicWord = getHistoryDictionaryWord(keyword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if( dicWord == null ) {
			dicWord = new Word(keyword);
		}
		
		if (manager != null) {
			HistoryList list = manager.getHistoryList();
			if (list != null) {
				dicWord = list.addHistory(dicWord);
				manager.sendMessage(this, "notiChangeHistory", null);
				if( manager.getHistoryList().autoCopyFolder(dicWord, false))
					manager.sendMessage(this, "notiChangeFolderList", null);
			}
		}
		return dicWord;
	}
	
	/**
	 * Maps manager.dictionary to one of the four dictionaries taken in onCreate. DIC_EMBED,
	 * DIC_EMBED_KE2 and any unlisted value all give ekDic.
	 */
	private DBDictionary getCurrentDictionary() {
		DBDictionary dic;
		
		switch (manager.dictionary) {
		case WordManager.DIC_EMBED:
		case WordManager.DIC_EMBED_KE2:
			dic = ekDic;
			break;
		case WordManager.DIC_EMBED_KE:
			dic = keDic;
			break;
		case WordManager.DIC_EMBED_IDIOM:
			dic = idiomDic;
			break;
		case WordManager.DIC_EMBED_EE:
			dic = eeDic;
			break;
		default:
			dic = ekDic;
			break;
		}
		
		return dic;
	}
	
	// 단어 검색 결과에서 정보를 가져옴
	private Word getHistoryDictionaryWord( String spell ) throws Exception {
		return getCurrentDictionary().getWordBySpell(spell);
	}
	
	// WEB뷰 URL 및 키워드
	private void searchKeyword(String keyword) {
		// All five views reload together, so every tab already shows this word when it is picked.
		if (!keyword.isEmpty() && keyword != null) {
			String encoded = Uri.encode(keyword);
			addUrl1="http://m.engdic.daum.net/search.do?&dic=eng&q="+encoded;
			addUrl2="http://m.endic.naver.com/search.nhn?searchOption=all&query="+encoded;
			addUrl3="http://m.engdic.daum.net/search.do?&dic=ee&q="+encoded;
			addUrl4="http://m.engdic.daum.net/search.do?&dic=kor&q="+encoded;
			addUrl5="http://translate.google.co.kr/m/translate#en/ko/"+encoded;
			
			mWebView1.loadUrl(addUrl1);
			mWebView2.loadUrl(addUrl2);
			mWebView3.loadUrl(addUrl3);
			mWebView4.loadUrl(addUrl4);
			mWebView5.loadUrl(addUrl5);
		}
	}
	
	@Override
	public void onBackPressed() {		// 앱 자체 백버튼누를시 웹뷰 백버튼 적용
		
		// Moves one page back in the visible view only when that view can go two steps back.
		// Otherwise the activity handles back itself. For example, with just the front page and
		// one search in history, the two-step check fails and back goes to the activity.
		if(mode == WEB_DIC_1 && mWebView1.canGoBackOrForward(-2)){
			mWebView1.goBackOrForward(-1);
		} else if (mode == WEB_DIC_2 && mWebView2.canGoBackOrForward(-2)){
			mWebView2.goBackOrForward(-1);
		} else if (mode == WEB_DIC_3 && mWebView3.canGoBackOrForward(-2)){
			mWebView3.goBackOrForward(-1);
		} else if (mode == WEB_DIC_4 && mWebView4.canGoBackOrForward(-2)){
			mWebView4.goBackOrForward(-1);
		} else if (mode == WEB_DIC_5 && mWebView5.canGoBackOrForward(-2)){
			mWebView5.goBackOrForward(-1);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Each tab button sets mode, marks only its own button as selected and makes only its own
		// view visible.
		switch(view.getId()) {
		case R.id.btnClose:
			finish();
			break;
		case R.id.btn_dic1:
			mode = WEB_DIC_1;
			dic1.setSelected(true);
			dic2.setSelected(false);
			dic3.setSelected(false);
			dic4.setSelected(false);
			dic5.setSelected(false);
			
			mWebView1.setVisibility(View.VISIBLE);
			mWebView2.setVisibility(View.GONE	);
			mWebView3.setVisibility(View.GONE	);
			mWebView4.setVisibility(View.GONE	);
			mWebView5.setVisibility(View.GONE	);
			break;
		case R.id.btn_dic2:
			// A view that has not loaded anything reports no URL, so it gets its page the first
			// time its tab is picked.
			if ( (mWebView2.getUrl() == "" || mWebView2.getUrl() == null) ) {
				mWebView2.loadUrl(addUrl2);
			}
			
			mode = WEB_DIC_2;
			dic1.setSelected(false);
			dic2.setSelected(true);
			dic3.setSelected(false);
			dic4.setSelected(false);
			dic5.setSelected(false);
			
			mWebView1.setVisibility(View.GONE	);
			mWebView2.setVisibility(View.VISIBLE);
			mWebView3.setVisibility(View.GONE	);
			mWebView4.setVisibility(View.GONE	);
			mWebView5.setVisibility(View.GONE	);
			break;
		case R.id.btn_dic3:
			if ( (mWebView3.getUrl() == "" || mWebView3.getUrl() == null) ) {
				mWebView3.loadUrl(addUrl3);
			}
			
			mode = WEB_DIC_3;
			dic1.setSelected(false);
			dic2.setSelected(false);
			dic3.setSelected(true);
			dic4.setSelected(false);
			dic5.setSelected(false);
			
			mWebView1.setVisibility(View.GONE);
			mWebView2.setVisibility(View.GONE);
			mWebView3.setVisibility(View.VISIBLE);
			mWebView4.setVisibility(View.GONE);
			mWebView5.setVisibility(View.GONE);
			break;
		case R.id.btn_dic4:
			if ( (mWebView4.getUrl() == "" || mWebView4.getUrl() == null) ) {
				mWebView4.loadUrl(addUrl4);
			}
			
			mode = WEB_DIC_4;
			dic1.setSelected(false);
			dic2.setSelected(false);
			dic3.setSelected(false);
			dic4.setSelected(true);
			dic5.setSelected(false);
			
			mWebView1.setVisibility(View.GONE);
			mWebView2.setVisibility(View.GONE);
			mWebView3.setVisibility(View.GONE);
			mWebView4.setVisibility(View.VISIBLE);
			mWebView5.setVisibility(View.GONE);
			break;
		case R.id.btn_dic5:
			if ( (mWebView5.getUrl() == "" || mWebView5.getUrl() == null) ) {
				mWebView5.loadUrl(addUrl5);
			}
			
			mode = WEB_DIC_5;
			dic1.setSelected(false);
			dic2.setSelected(false);
			dic3.setSelected(false);
			dic4.setSelected(false);
			dic5.setSelected(true);
			
			mWebView1.setVisibility(View.GONE	);
			mWebView2.setVisibility(View.GONE	);
			mWebView3.setVisibility(View.GONE	);
			mWebView4.setVisibility(View.GONE	);
			mWebView5.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Each view is destroyed so that its page is released together with the activity.
		mWebView1.destroy();
		mWebView2.destroy();
		mWebView3.destroy();
		mWebView4.destroy();
		mWebView5.destroy();
	}

	
	// 웹뷰 클라이언트
	class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		/**
		 * The shared progress bar shows when any view starts a page and hides when any view
		 * finishes one.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
			
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		/**
		 * Load errors appear as a short toast with the WebView's description.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(WebActivity.this, "로딩오류 : " + description, Toast.LENGTH_SHORT).show();
		}
	}
	
}
