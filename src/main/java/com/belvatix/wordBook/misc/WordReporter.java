/*
 * Posts a word's spell and trimmed meaning, with a type flag, through HttpPost to a fixed report
 * address. The result is handed back to the listener as success or failure.
 */
package com.belvatix.wordBook.misc;

import android.content.Context;

import com.belvatix.wordBook.Word;

public class WordReporter implements HttpPost.OnResponseListener {
	private static final String URL = "http://wordbook.example/wordbook/word_report.php";

	private HttpPost post;
	private Context context;
	private Word word;
	private OnReportListener listener;

	public WordReporter(Context context, Word word, OnReportListener listener) {
		this.context = context;
		this.word = word;
		this.listener = listener;
	}

	public void report() {
		String wd = word.spell;
		String ss = word.mean.trim();
		post = new HttpPost(context, ServerAddress.of(URL));
		// Type is "R" when the trimmed meaning is empty and "C" otherwise.
		post.setParam("type", ss.length() == 0 ? "R" : "C");
		post.setParam("wd", wd);
		post.setParam("ss", ss);
		post.setOnResponseListener(this);
		post.post();
	}

	@Override
	public void onResponse(HttpPost post, String response) {
		if(listener != null){
			// Success means the response contains "ok" anywhere; a null response counts as
			// failure. With no listener, the response is ignored.
			if(response == null || !response.contains("ok")){
				listener.onReportFinish(false);
			}else{
				listener.onReportFinish(true);
			}
		}
		
	}
	
	public interface OnReportListener{
		public void onReportFinish(boolean result);
	}

}
