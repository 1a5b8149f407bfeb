package com.belvatix.wordBook;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvatix.wordBook.misc.ServerAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists Quizlet sets matching a keyword. Each API page is appended to sets, and the whole list is
 * rebuilt after every page.
 */
public class QuizletActivity extends ListActivity {

	private static final String DEFAULT_SUBJECT = "영어";

	private boolean loading;
	private String subject;
	private EditText tfKeyword;
	private int currPage;
	private int totalPages;
	private int totalResults;
	private ArrayList<QuizletSet> sets;

	private ProgressBar pbarLoading;

	private Handler barHandler = new Handler();
	// The running fetch; a new search or a cleared keyword replaces it, and the old one then
	// changes nothing.
	private volatile Thread loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quizlet);
		if (WordManager.checkRestartApp(this))
			return;

		subject = DEFAULT_SUBJECT;

		setResult(RESULT_OK);
		currPage = 0;
		sets = new ArrayList<QuizletActivity.QuizletSet>();
		pbarLoading = (ProgressBar) findViewById(R.id.pbarLoading);

		tfKeyword = (EditText) findViewById(R.id.tfKeyword);
		tfKeyword.setText(DEFAULT_SUBJECT);
		tfKeyword.clearFocus();
		Utils.setResultOk(this);

		readMoreThread();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.quizlet, menu);
		return true;
	}

	/**
	 * Empties the keyword and the list and shows an empty adapter, so the next search starts from
	 * a blank screen.
	 */
	public void onCancelSearchText(View v) {
		cancelLoading();
		subject = "";
		tfKeyword.setText(subject);
		sets.clear();
		Utils.showKeyboard(this, tfKeyword);

		setListAdapter(new SetAdapter(QuizletActivity.this,
				android.R.layout.simple_list_item_1, sets));

	}

	public void onSearch(View v) {
		cancelLoading();
		subject = tfKeyword.getText().toString().trim();
		if (subject.length() == 0)
			return;
		readMoreThread();
	}

	public void onMore(View v) {
		readMoreThread();
	}

	public class SetAdapter extends ArrayAdapter {
		public SetAdapter(Context context, int textViewResourceId, List objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView) v;
			QuizletSet set = (QuizletSet) getItem(position);
			tv.setText(set.title + "(" + set.termCount + ")");
			return v;
		}
	}

	private void cancelLoading() {
		currPage = 0;
		sets.clear();
		if (getListAdapter() != null)
			((SetAdapter) getListAdapter()).notifyDataSetChanged();
		loader = null;
		loading = false;
		pbarLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * Ignored while a fetch is running. The network call runs off the UI thread, and its sets are
	 * added and the list rebuilt on the UI thread through barHandler.
	 */
	private void readMoreThread() {
		if (loading)
			return;

		loading = true;
		pbarLoading.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {
			@Override
			public void run() {
				final ArrayList<QuizletSet> page = new ArrayList<QuizletSet>();
				readMore(page);
				final Thread fetch = this;
				barHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loader != fetch)
							return;
						sets.addAll(page);
						loading = false;
						pbarLoading.setVisibility(View.INVISIBLE);
						ListView mList = getListView();
						// Remember the first visible row and its pixel offset, so replacing the
						// adapter does not jump the list back to the top.
						int index = mList.getFirstVisiblePosition();
						View v = mList.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();
						setListAdapter(new SetAdapter(QuizletActivity.this,
								android.R.layout.simple_list_item_1, sets));
						mList.setSelectionFromTop(index, top);
					}
				});
			}
		};
		loader = thread;
		thread.start();
	}

	private void readMore(List<QuizletSet> page) {
		// Fetch the next page unless all known pages have been loaded, or this fetch was replaced
		if (loader != Thread.currentThread() || currPage >= 1 && currPage >= totalPages)
			return;

		// Pages start at 1. With currPage 0 the first page is always requested, and with
		// totalPages 3 calls stop after page 3.
		currPage++;

		String data = null;
		try {
			data = DataUtils
					.getUrl(ServerAddress.of("https://api.quizlet.com/2.0/search/sets?q="
							+ URLEncoder.encode(subject, "utf-8")
							+ "&client_id=YOUR_CLIENT_ID&page=" + currPage));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A fetch replaced during the download changes nothing. A failed download ("") reads no
		// page, so the next one asks for the same page again.
		if (loader != Thread.currentThread())
			return;
		if (data == null || data.length() == 0)
			currPage--;

		// Any parse or missing-field error is only logged. Sets read before the failing entry are
		// still added, and currPage has already advanced.
		try {
			JSONObject obj = new JSONObject(data);
			totalResults = obj.getInt("total_results");
			totalPages = obj.getInt("total_pages");
			JSONArray jsonSets = obj.getJSONArray("sets");
			for (int i = 0; i < jsonSets.length(); i++) {
				JSONObject jsonSet = jsonSets.getJSONObject(i);
				QuizletSet set = new QuizletSet(jsonSet);
				page.add(set);
			}
		} catch (Exception e) {
			Utils.log("error" + e.toString());
			e.printStackTrace();
		}

		// position indexes sets directly, because every adapter is built on that same list in the
		// same order.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent i = new Intent(QuizletActivity.this,
						QuizletViewActivity.class);
				i.putExtra("title", sets.get(position).title);
				i.putExtra("setId", sets.get(position).id);
				startActivity(i);
			}
		});

	}

	/**
	 * One set from the search response. The constructor throws JSONException if any of its six
	 * fields is missing.
	 */
	public static class QuizletSet {
		public long id;
		public String url;
		public String title;
		public String owner;
		public int termCount;
		public String desc;

		public QuizletSet(JSONObject obj) throws JSONException {
			id = obj.getLong("id");
			url = obj.getString("url");
			title = obj.getString("title");
			owner = obj.getString("created_by");
			termCount = obj.getInt("term_count");
			desc = obj.getString("description");
		}
	}

}
