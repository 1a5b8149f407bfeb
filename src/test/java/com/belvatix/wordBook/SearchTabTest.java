/*
 * Works the Search tab of the root activity under Robolectric, with shadows from the host package
 * standing in for the tab host and a sandbox authority. The tests type into the keyword field,
 * wait for type-ahead cursors, press search and act on the word view, its options dialog and its
 * popups. They also check the history list, the folder, the web dictionary tabs and the report
 * call to a local server. waitFor polls while idling the main looper, because type-ahead and
 * report results arrive from other threads. start must run first in most tests, since it sets root
 * and search.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvatix.wordBook.controls.DictionaryTab;
import com.belvatix.wordBook.host.App;
import com.belvatix.wordBook.host.PlainTabHost;
import com.belvatix.wordBook.host.ShadowSandboxAuthority;
import com.belvatix.wordBook.misc.DicLinkMovementMethod;
import com.belvatix.wordBook.misc.ServerAddress;
import com.belvatix.wordBook.misc.WordHistory;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/** The Search tab (tab 0 of the root), as a user works it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSandboxAuthority.class, PlainTabHost.Host.class, PlainTabHost.Spec.class,
		PlainTabHost.Act.class, PlainTabHost.Parent.class })
public class SearchTabTest {
	// Set by start() and used by every helper below.
	RootActivity root;
	SearchActivity search;

	// Polls up to 500 times at 20 ms, about ten seconds, idling the main looper each time so
	// posted results can land, then fails the test if the condition never came true.
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	// Starts the root activity and takes its tab 0, the search screen.
	void start() throws Exception {
		root = App.startRoot();
		search = (SearchActivity) App.tab(root, 0);
	}

	EditText keyword() {
		return search.findViewById(R.id.tfKeyword);
	}

	/** Types the keyword and answers the type-ahead rows once they come. */
	String type(String text) throws Exception {
		ListView list = search.getListView();
		if (list.getAdapter() != null)
			((CursorAdapter) list.getAdapter()).changeCursor(null);
		keyword().setText(text);
		// The type-ahead cursor is set on the adapter asynchronously, so the rows are read only
		// once it is there.
		waitFor(() -> list.getAdapter() != null && ((CursorAdapter) list.getAdapter()).getCursor() != null);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append(';');
		return rows.toString();
	}

	String text(int id) {
		return ((TextView) search.findViewById(id)).getText().toString();
	}

	// Sends a down and an up 50 ms apart at (1, 1) through dispatchTouchEvent, so the view's own
	// touch handling runs rather than performClick.
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void typingListsPrefixWordsAndTappingARowOpensIt() throws Exception {
		start();
		View home = search.findViewById(R.id.homeView);
		// The home view's second child is the ad view.
		assertTrue(((ViewGroup) home).getChildAt(1) instanceof AdView);
		assertEquals("apple;", type("ap"));
		assertEquals(View.VISIBLE, search.getListView().getVisibility());

		ListView list = search.getListView();
		// Clicks row 0 with its view and its adapter id, which opens the word in the embedded word
		// view.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		assertEquals(View.VISIBLE, search.findViewById(R.id.embed_dic_view).getVisibility());
		assertEquals("apple", text(R.id.tv_spell));
		assertEquals("[ˈæpəl]", text(R.id.tv_phonetic));
		assertEquals("사과", text(R.id.tv_mean));
	}

	@Test
	public void typeAheadTakesWildcardsFallsBackToKoreanAndFindsIdiomsInside() throws Exception {
		start();
		// '?' stands for one letter and '*' for any run of letters, so "?pple" finds apple and
		// "b*k" finds book.
		assertEquals("apple;", type("?pple"));
		assertEquals("book;", type("b*k"));
		// A Korean keyword switches the dictionary to 2, and the English keyword that follows
		// switches it back to 1.
		assertEquals("사과;", type("사"));
		assertEquals(2, WordManager.instance().dictionary);
		assertEquals("cat;", type("ca"));
		assertEquals(1, WordManager.instance().dictionary);

		// In the idiom dictionary a keyword found inside a phrase lists the whole phrase.
		root.findViewById(R.id.btn_embed_idiom).performClick();
		assertEquals("take care of;", type("care"));
	}

	@Test
	public void searchShowsTheWordAndAddsItToHistory() throws Exception {
		start();
		// An array, so the anonymous receiver can record the notice.
		final String[] noticed = { null };
		LocalBroadcastManager.getInstance(search).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				// Only the history-change command counts; other app broadcasts are ignored.
				if ("notiChangeHistory".equals(i.getStringExtra("command")))
					noticed[0] = "yes";
			}
		}, new IntentFilter(WordManager.APP_INTENT));
		type("book");
		search.findViewById(R.id.btn_search).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("book", text(R.id.tv_spell));
		assertEquals("책; 예약하다", text(R.id.tv_mean));
		assertEquals(View.VISIBLE, search.findViewById(R.id.wordview_footer).getVisibility());
		assertEquals("책; 예약하다", WordManager.instance().getHistoryList().getWordBySpell("book").mean);
		assertEquals("yes", noticed[0]);

		// A blank keyword adds nothing to the history and shows the home view again.
		keyword().setText("  ");
		search.findViewById(R.id.btn_search).performClick();
		assertNull(WordManager.instance().getHistoryList().getWordBySpell(""));
		assertEquals(View.VISIBLE, search.findViewById(R.id.homeView).getVisibility());
	}

	@Test
	public void meaningDictionaryListsWordsWhoseMeaningHasTheKeyword() throws Exception {
		start();
		// The meaning-dictionary button selects dictionary 3, where a fragment of a meaning lists
		// rows as "spell / meaning".
		root.findViewById(R.id.btn_embed_ke2).performClick();
		assertEquals(3, WordManager.instance().dictionary);
		keyword().setText("고양");
		search.findViewById(R.id.btn_search).performClick();
		ListView list = search.getListView();
		// The meaning search fills the list asynchronously, so the test waits for a first row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("cat / 고양이", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
	}

	@Test
	public void webDictionaryTabLoadsTheKeywordIntoTheWebView() throws Exception {
		start();
		keyword().setText("apple");
		RadioGroup webTabs = root.findViewById(R.id.rgDicWeb);
		// The first web tab selects dictionary 10 and loads the keyword into the web view, with
		// JavaScript on and the home view hidden.
		webTabs.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(10, WordManager.instance().dictionary);
		WebView web = search.findViewById(R.id.webView1);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("http://m.engdic.daum.net/search.do?dic=eng&q=apple", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, search.findViewById(R.id.homeView).getVisibility());
	}

	void searchFor(String word) throws Exception {
		type(word);
		search.findViewById(R.id.btn_search).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void wordViewStarSoundEditAndRemove() throws Exception {
		// Registers US English as available so the sound button can speak.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		start();
		WordContainer folder = WordManager.instance().getWordContainerManager().getWordContainerAt(0);
		// Starring now copies the word into folder, found by its id.
		WordManager.instance().autoCopyFavoritesFolderId = (int) folder.id;
		searchFor("moon");
		HistoryList history = WordManager.instance().getHistoryList();

		// The checkbox takes a real touch; the word is checked in history and copied into the
		// folder.
		tap(search.findViewById(R.id.checkbox));
		assertTrue(history.getWordBySpell("moon").checked);
		// The folder is opened only to read the copy and closed again.
		folder.open();
		assertEquals("달", folder.getWordBySpell("moon").mean);
		folder.close();

		search.findViewById(R.id.btn_sound).performClick();
		assertEquals("moon", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// Edit opens a dialog whose positive button saves the new meaning into the history entry.
		search.findViewById(R.id.btn_edit).performClick();
		AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.etMean)).setText("달, 위성");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("달, 위성", history.getWordBySpell("moon").mean);

		// Remove drops the word from history, clears the keyword and returns to the home view.
		search.findViewById(R.id.btn_remove).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(history.getWordBySpell("moon"));
		assertEquals("", keyword().getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.homeView).getVisibility());
	}

	/** Options row (0 copy, 1 move, 2 delete) for the word in view, then the folder popup's OK. */
	void option(int row, boolean folderOk) {
		search.findViewById(R.id.btn_word_option).performClick();
		AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		options.getListView().performItemClick(null, row, row);
		if (folderOk)
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void wordOptionsCopyMoveDeleteThroughTheFolderPopup() throws Exception {
		start();
		WordContainer folder = WordManager.instance().getWordContainerManager().getWordContainerAt(0);
		HistoryList history = WordManager.instance().getHistoryList();
		searchFor("school");
		// A copy leaves school in history, while a move takes teacher out of it; both land in the
		// folder.
		option(0, true);
		searchFor("teacher");
		option(1, true);
		folder.open();
		assertEquals("학교", folder.getWordBySpell("school").mean);
		assertEquals("선생님, 교사", folder.getWordBySpell("teacher").mean);
		folder.close();
		assertTrue(history.getWordBySpell("school") != null);
		assertNull(history.getWordBySpell("teacher"));
		assertEquals(View.VISIBLE, search.findViewById(R.id.homeView).getVisibility());

		searchFor("water");
		// Delete needs no folder popup and removes water from history.
		option(2, false);
		assertNull(history.getWordBySpell("water"));
	}

	/** Taps the middle of a word of the text view's text, as a finger does. */
	static void tapWord(TextView tv, String word) {
		// Measured 480 wide with free height and laid out, so the text view has a Layout to find
		// positions in.
		tv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tv.layout(0, 0, 480, tv.getMeasuredHeight());
		// Aims at the word's middle character: for "apple" in "apple; apology", offset 0 + 5 / 2 =
		// 2.
		int offset = tv.getText().toString().indexOf(word) + word.length() / 2;
		Layout layout = tv.getLayout();
		int line = layout.getLineForOffset(offset);
		// x and y are the character's horizontal position and its line's vertical middle, both
		// shifted by the padding.
		float x = layout.getPrimaryHorizontal(offset) + tv.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.getTotalPaddingTop();
		long t = SystemClock.uptimeMillis();
		// Calls onTouchEvent directly so the text view's movement method sees the tap.
		tv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		tv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tappingAWordOfTheMeaningOpensTheWordPopup() throws Exception {
		start();
		// A Korean search shows English meanings, and tapping "apple" among them opens the word
		// popup for apple and adds apple to history.
		searchFor("사과");
		assertEquals("apple; apology", text(R.id.tv_mean));
		tapWord((TextView) search.findViewById(R.id.tv_mean), "apple");
		AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals("apple", ((TextView) popup.findViewById(R.id.tv_spell)).getText().toString());
		assertEquals("사과", ((TextView) popup.findViewById(R.id.tv_mean)).getText().toString());
		assertEquals("[ˈæpəl]", ((TextView) popup.findViewById(R.id.tv_phonetic)).getText().toString());
		assertTrue(WordManager.instance().getHistoryList().getWordBySpell("apple") != null);
		popup.findViewById(R.id.btnClose).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void aTappedLinkInAMeaningIsSearched() throws Exception {
		start();
		TextView mean = search.findViewById(R.id.tv_mean);
		Word went = WordManager.instance().getEKDictionary().getWordBySpell("went");
		// updateEmbedWord writes the word's meaning into tv_mean with the link movement method, so
		// a tap on "go" inside it starts a search for go.
		new WordHistory().updateEmbedWord(went, mean, search,
				new DicLinkMovementMethod(search, search));
		assertEquals("go의 과거형", mean.getText().toString());
		tapWord(mean, "go");
		assertEquals("go", keyword().getText().toString());
		assertEquals("go", text(R.id.tv_spell));
		assertEquals("가다", text(R.id.tv_mean));
	}

	// Presses at x 10 in the middle of fromRow and lifts 300 ms later in the middle of toRow, dx
	// pixels to the side, then lays the list out again so its children show the new order.
	static void drag(ListView lv, int fromRow, int toRow, int dx) {
		View from = lv.getChildAt(fromRow), to = lv.getChildAt(toRow);
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, (from.getTop() + from.getBottom()) / 2, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10 + dx, (to.getTop() + to.getBottom()) / 2, 0));
		layout(lv);
	}

	// A fixed 480 by 800 layout makes the list create its child rows, so getChildAt returns them.
	static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	@Test
	public void webDictionarySettingsRemoveReorderUntickAndRebuildTheTabs() throws Exception {
		start();
		RadioGroup webTabs = root.findViewById(R.id.rgDicWeb);
		webTabs.getChildAt(0).performClick();
		search.onSettings(null);
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView lv = (ListView) ((FrameLayout) dlg.findViewById(android.R.id.custom)).getChildAt(0);
		layout(lv);
		// The settings list holds eleven web dictionaries.
		assertEquals(11, lv.getAdapter().getCount());
		// A 400-pixel sideways drag on row 0 removes it; the downward drag then moves the new row
		// 0 to row 2, and the tick on the new row 0 is cleared.
		drag(lv, 0, 0, 400);
		drag(lv, 0, 2, 0);
		lv.getChildAt(0).findViewById(R.id.checkBox1).performClick();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Saved as id,ticked pairs: with id 10 removed, 11 moved below 12 and 13, and 12 unticked,
		// the list is "12,0,13,1,11,1,14,1,...".
		assertEquals("12,0,13,1,11,1,14,1,15,1,16,1,17,1,18,1,19,1,20,1", PreferenceManager
				.getDefaultSharedPreferences(search).getString("webDictList", null));
		// The web tab that was selected is gone, so the dictionary falls back to 1.
		assertEquals(1, WordManager.instance().dictionary);
		// Unticked 12 gets no tab, so the tabs start with 13 then 11, and with nine left the tenth
		// is gone.
		assertEquals(WebDictionary.getDictionaryName(13), ((TextView) webTabs.getChildAt(0)).getText().toString());
		assertEquals(WebDictionary.getDictionaryName(11), ((TextView) webTabs.getChildAt(1)).getText().toString());
		assertEquals(View.GONE, webTabs.getChildAt(9).getVisibility());

		// After a restart the saved list stands as it is; a list saved before id 20 gains it.
		App.load();
		// After reload the ten saved entries stand as they are.
		assertEquals(10, WordManager.instance().dictManager.getOrders().size());
		PreferenceManager.getDefaultSharedPreferences(search).edit().putString("webDictList", "11,1,10,1").commit();
		App.load();
		// The two-entry list loads as eleven entries, with id 20 last at index 10.
		assertEquals(11, WordManager.instance().dictManager.getOrders().size());
		assertEquals(20, WordManager.instance().dictManager.getOrders().get(10).id);
	}

	@Test
	public void webActivityShowsFiveDictionariesSearchesAndCloses() throws Exception {
		start();
		searchFor("house");
		search.findViewById(R.id.btnWebDic).performClick();
		// The web dictionary button starts WebActivity, which is built here from that intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView first = web.findViewById(R.id.webview1), second = web.findViewById(R.id.webview2);
		// Only the first web view loads at start; the second loads only when its button is
		// pressed.
		assertEquals("http://m.engdic.daum.net/search.do?&dic=eng&q=house", shadowOf(first).getLastLoadedUrl());
		assertNull(shadowOf(second).getLastLoadedUrl());

		web.findViewById(R.id.btn_dic2).performClick();
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(View.GONE, first.getVisibility());
		assertEquals("http://m.endic.naver.com/search.nhn?searchOption=all&query=house", shadowOf(second).getLastLoadedUrl());

		((EditText) web.findViewById(R.id.tfKeyword)).setText("friend");
		// A search inside WebActivity loads the fifth web view and adds the word with its meaning
		// to history, while a blank keyword adds nothing.
		web.findViewById(R.id.btn_search).performClick();
		assertEquals("http://translate.google.co.kr/m/translate#en/ko/friend",
				shadowOf((WebView) web.findViewById(R.id.webview5)).getLastLoadedUrl());
		assertEquals("친구", WordManager.instance().getHistoryList().getWordBySpell("friend").mean);
		((EditText) web.findViewById(R.id.tfKeyword)).setText(" ");
		web.findViewById(R.id.btn_search).performClick();
		assertNull(WordManager.instance().getHistoryList().getWordBySpell(""));

		// Close finishes the activity.
		web.findViewById(R.id.btnClose).performClick();
		assertTrue(web.isFinishing());
	}

	/** Searches a word the dictionary lacks and presses Report, then OK on the question. */
	void report(String word) throws Exception {
		searchFor(word);
		// The report button shows only after a short delay, so the test waits 300 ms before
		// checking it is shown.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		View report = search.findViewById(R.id.btn_report);
		assertTrue(report.isShown());
		report.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void reportingAMissingWordPostsItToTheServer() throws Exception {
		// Port 0 leaves the choice of port to the server; its address reaches the app through the
		// system property, which is cleared in finally along with the server stop so later tests
		// are not affected.
		ReplacementServer server = new ReplacementServer(0);
		System.setProperty(ServerAddress.SETTING, server.address());
		try {
			start();
			report("zebra");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(search.getString(R.string.report_succ), ShadowToast.getTextOfLatestToast());
			assertEquals(1, server.reports.size());
			// The posted report carries the word as "wd", the type "R" and an empty "ss".
			assertEquals("zebra", server.reports.get(0).get("wd"));
			assertEquals("R", server.reports.get(0).get("type"));
			assertEquals("", server.reports.get(0).get("ss"));
		} finally {
			System.clearProperty(ServerAddress.SETTING);
			server.stop();
		}
	}

	@Test
	public void reportFailsWithoutNetworkAndWhenTheServerDoesNotAnswer() throws Exception {
		ReplacementServer server = new ReplacementServer(0);
		// The server is stopped before use, so its address does not answer.
		server.stop();
		System.setProperty(ServerAddress.SETTING, server.address());
		try {
			start();
			ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo connected = cm.getActiveNetworkInfo();
			// With no active network the report fails at once with the check-network toast.
			shadowOf(cm).setActiveNetworkInfo(null);
			report("zebra");
			assertEquals(search.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());

			shadowOf(cm).setActiveNetworkInfo(connected);
			// Resetting the toasts lets waitFor wait for the new one rather than the earlier
			// check-network toast.
			ShadowToast.reset();
			report("yak");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(search.getString(R.string.report_fail), ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty(ServerAddress.SETTING);
		}
	}

	@Test
	public void searchButtonAddsTheWordToHistoryOnceAndTheWebDictionaryButtonOpensIt() throws Exception {
		start();
		int[] notices = { 0 };
		LocalBroadcastManager.getInstance(search).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				if ("notiChangeHistory".equals(i.getStringExtra("command")))
					notices[0]++;
			}
		}, new IntentFilter(WordManager.APP_INTENT));
		searchFor("book");
		// One search sends exactly one history-change notice.
		assertEquals(1, notices[0]);

		((RadioGroup) root.findViewById(R.id.rgDicWeb)).getChildAt(0).performClick();
		keyword().setText("apple");
		search.findViewById(R.id.btn_search).performClick();
		search.findViewById(R.id.btnWebDic).performClick();
		// With a web tab selected, the web dictionary button passes the keyword as the "query"
		// extra.
		assertEquals("apple", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("query"));
	}

	@Test
	public void aFolderViewDictionaryTabKeepsItsOwnDictionaryOnUpdate() throws Exception {
		// Loads the app without the root activity and makes the first folder active, so the folder
		// view opens on it.
		App.load();
		WordContainerManager wcm = WordManager.instance().getWordContainerManager();
		wcm.setActiveWordContainer(wcm.getWordContainerAt(0));
		MyFolderViewActivity view = Robolectric.buildActivity(MyFolderViewActivity.class).setup().get();
		// The folder view's dictionary tab is read through reflection.
		DictionaryTab tab = ReflectionHelpers.getField(view, "dictTab");
		assertEquals(5, tab.currDictionary);
		// update keeps the tab's own dictionary 5 rather than taking another.
		tab.update();
		assertEquals(5, tab.currDictionary);
	}
}
