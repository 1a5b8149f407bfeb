/*
 * Describes a web dictionary by an integer id and an active flag, and maps such ids to a display
 * name and a search URL. Names come from webDicts, indexed by the id minus
 * WordManager.WEB_DIC_INDEX. viewWord loads the search URL into a given WebView.
 * setSearchKeywordScript runs JavaScript that writes the keyword into the search box of the page
 * already loaded.
 */
package com.belvatix.wordBook;

import android.net.Uri;
import android.webkit.WebView;

public class WebDictionary {
	
	/**
	 * Entry i is the name for id WEB_DIC_INDEX + i, so an id outside those 11 slots makes
	 * getDictionaryName throw.
	 */
	static final String[] webDicts = { "영한 (D)", "영한 (N)", "영영 (D)", "영영 (N)", "이미지 (G)", "위키피디아 (en)", "위키낱말사전 (en)", 
			"한국어 (D)", "국어 (N)", "위키피디아 (ko)", "위키낱말사전 (ko)"};
	
	public int id;
	public boolean active;
	
	/**
	 * A dictionary built from an id alone starts active.
	 */
	public WebDictionary(int id) {
		this(id, true);
	}

	public WebDictionary(int id, boolean active) {
		this.id = id;
		this.active = active;
	}
	
	@Override
	public String toString() {
		return this.getName();
	}
	
	public String getName() {
		return WebDictionary.getDictionaryName(id);
	}
	
	/**
	 * Builds a new object from both fields instead of calling Object.clone.
	 */
	@Override
	public WebDictionary clone() {
		return new WebDictionary(id, active);
	}
	
	public static void viewWord(WebView view, int dic, String keyword) {
		view.loadUrl(getDictionaryUrl(dic, keyword));
	}
	
	public static String getDictionaryName(int dic) {
		return webDicts[dic - WordManager.WEB_DIC_INDEX];
	}
	
	public static String getDictionaryUrl(int dic, String keyword) {
		String baseUrl = "";
		// An id with no case leaves the base empty, so only the encoded keyword is returned.
		switch (dic) {
		case WordManager.DIC_DAUM: baseUrl = "http://m.engdic.daum.net/search.do?dic=eng&q="; break;
		case WordManager.DIC_NAVER: baseUrl = "http://m.endic.naver.com/search.nhn?searchOption=all&query="; break;
		case WordManager.DIC_DAUM_EE: baseUrl = "http://small.dic.daum.net/search.do?dic=ee&q="; break;
		case WordManager.DIC_NAVER_EE: baseUrl = "http://eedic2009.naver.com/search.nhn?query="; break;
		case WordManager.DIC_GOOGLE_IMAGE: baseUrl = "https://www.google.co.kr/search?site=imghp&tbm=isch&&q="; break; 
		case WordManager.DIC_WIKI_EE: baseUrl = "http://en.m.wikipedia.org/wiki/";
			// Wikipedia titles start with a capital, so "apple" becomes "Apple"; an empty keyword
			// makes charAt(0) throw.
			keyword = Character.toUpperCase(keyword.charAt(0)) + keyword.substring(1);
			break; 
		case WordManager.DIC_WIKTIONARY_EN: baseUrl = "http://en.wiktionary.org/wiki/"; break;
		case WordManager.DIC_DAUM_KO: baseUrl = "http://m.engdic.daum.net/search.do?dic=kor&q="; break;
		case WordManager.DIC_NAVER_KO: baseUrl = "http://m.krdic.naver.com/search.nhn?searchOption=all&query="; break;
		case WordManager.DIC_WIKI_KO: baseUrl = "http://ko.m.wikipedia.org/wiki/";  break;
		case WordManager.DIC_WIKTIONARY_KO: baseUrl = "http://ko.wiktionary.org/wiki/"; break;
		}
		return baseUrl + Uri.encode(keyword);
	}
	
	public static void setSearchKeywordScript(WebView webView, int dic, String keyword) {
		String inputId = null;
		// Only these five ids have a known search-box element id; for any other id no script runs.
		switch (dic) {
		case WordManager.DIC_DAUM: inputId = "q"; break;
		case WordManager.DIC_NAVER: inputId = "main_input"; break;
		case WordManager.DIC_DAUM_EE: inputId = "q"; break;
		case WordManager.DIC_NAVER_EE: inputId = "query"; break;
		case WordManager.DIC_WIKI_EE: inputId = "searchInput"; break; 
		}
		if( inputId != null ) {
			String script;
			// escape the keyword so it stays inside the JavaScript string literal
			String safeKeyword = keyword == null ? null : keyword.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			script = "javascript:(function(){document.getElementById('" +inputId +"').value='" + safeKeyword + "';}   )();";
			webView.loadUrl(script);
		}
	}
}
