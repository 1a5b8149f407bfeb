/*
 * Shows the terms of one set on a list screen and can save them as a new word container. onCreate
 * takes the set id and title from the Intent extras, then runs read() on a background thread. When
 * read() finishes, a Runnable posted through barHandler hides the progress bar and sets the list
 * adapter on the UI thread. onAddFolder turns each term into a Word and stores the words under the
 * set's title.
 */
package com.belvatix.wordBook;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.wordBook.misc.ServerAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizletViewActivity extends ListActivity {

	private Handler barHandler;
	private ProgressBar pbarLoading;

	private QuizletActivity.QuizletSet set;
	private long setId;
	private String title;

	private ArrayList<QuizletTerm> terms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quizlet_view);
		if (WordManager.checkRestartApp(this))
			return;
		terms = new ArrayList<QuizletTerm>();
		// The default of -1 marks a missing id. The screen then shows only the title and starts no
		// fetch, and barHandler and pbarLoading stay null.
		setId = getIntent().getLongExtra("setId", -1);
		title = getIntent().getStringExtra("title");
		setTitle(title);
		((TextView) findViewById(R.id.tvTitle)).setText("Quizlet:" + title);
		if (setId == -1)
			return;
		barHandler = new Handler();
		pbarLoading = (ProgressBar) findViewById(R.id.pbarLoading);
		pbarLoading.setVisibility(View.VISIBLE);

		// The download runs off the UI thread. Views are touched only inside the posted Runnable,
		// which runs after read() has returned.
		new Thread() {
			@Override
			public void run() {
				read();
				barHandler.post(new Runnable() {
					@Override
					public void run() {
						pbarLoading.setVisibility(View.INVISIBLE);
						ListView mList = getListView();
						// The first visible row and its pixel offset are saved before the adapter
						// is replaced and restored after it. Without this, setting a new adapter
						// would jump the list back to the top.
						int index = mList.getFirstVisiblePosition();
						View v = mList.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();
						setListAdapter(new TermAdapter(
								QuizletViewActivity.this,
								android.R.layout.simple_list_item_1, terms));
						mList.setSelectionFromTop(index, top);
					}
				});

			}
		}.start();

	}

	/**
	 * Expects a JSON array of sets and reads only the first one's "terms". Errors are logged, and
	 * terms parsed before a failure are kept. They replace terms only once all are read, so add
	 * never meets a list still being filled.
	 */
	private void read() {
		ArrayList<QuizletTerm> read = new ArrayList<QuizletTerm>();
		String data = DataUtils
				.getUrl(ServerAddress.of("https://api.quizlet.com/2.0/sets?set_ids=" + setId
						+ "&client_id=YOUR_CLIENT_ID"));
		try {
			JSONArray jsonSets = new JSONArray(data);
			JSONObject jsonObj = jsonSets.getJSONObject(0);
			JSONArray jsonTerms = jsonObj.getJSONArray("terms");
			for (int i = 0; i < jsonTerms.length(); i++) {
				JSONObject jsonTerm = jsonTerms.getJSONObject(i);
				QuizletTerm term = new QuizletTerm(jsonTerm);
				read.add(term);
			}
		} catch (Exception e) {
			Utils.log("error" + e.toString());
			e.printStackTrace();
		}
		terms = read;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.quizlet_view, menu);
		return true;
	}

	public void onAddFolder(View v) {
		// terms starts out empty in onCreate and stays empty until read() replaces it. A tap
		// before the download ends, or after a failed one, only shows the toast.
		if (terms.size() == 0) {
			Toast.makeText(this, "단어가 없어서 추가할 수 없습니다.", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		ArrayList<Word> words = new ArrayList<Word>();
		for (QuizletTerm term : terms) {
			words.add(new Word(term.term, term.definition));
		}
		// Each call creates a new container named after the set title. The words are added between
		// open() and close(), and the activity then finishes.
		WordContainer list = WordManager.instance().getWordContainerManager()
				.addWordContainer(title);
		list.open();
		list.addWords(words);
		list.close();
		Toast.makeText(this, "단어장을 추가했습니다.", Toast.LENGTH_SHORT).show();
		finish();
	}

	public static class QuizletTerm {
		public long id;
		public String term;
		public String definition;
		public String image;

		/**
		 * The "image" field is not read here, so it stays null. If "id", "term" or "definition" is
		 * missing, a JSONException is thrown; read() catches it, and the loop stops at that entry.
		 */
		public QuizletTerm(JSONObject obj) throws JSONException {
			id = obj.getLong("id");
			term = obj.getString("term");
			definition = obj.getString("definition");
		}

		public QuizletTerm(long id, String term, String definition, String image) {
			this.id = id;
			this.term = term;
			this.definition = definition;
			this.image = image;
		}
	}

	public class TermAdapter extends ArrayAdapter {
		public TermAdapter(Context context, int textViewResourceId, List objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView) v;
			QuizletTerm term = (QuizletTerm) getItem(position);
			// Each row shows the term and its definition separated by " / ", for example "apple /
			// 사과".
			tv.setText(term.term + " / " + term.definition);
			return v;
		}
	}

}
