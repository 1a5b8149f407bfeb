package com.belvatix.wordBook;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.belvatix.wordBook.misc.ServerAddress;

/**
 * Shows a fixed web page in the layout's web view.
 */
public class WordWebActivity extends Activity {
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_web);
		webView = (WebView)findViewById(R.id.webView1);
		webView.loadUrl(ServerAddress.of("http://naver.com"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_word_web, menu);
		return true;
	}

}
