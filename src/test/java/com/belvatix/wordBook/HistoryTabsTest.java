/*
 * Drives the History and Favorites tabs inside RootActivity under Robolectric, using taps, swipes,
 * menu keys and dialog choices. Every test starts from the same state: start fills the shared
 * WordManager's HistoryList with "apple", "book" and "cat" in that order, and only then builds the
 * root, so both tabs query that history when first shown. The helpers idle the main looper after
 * each action, so posted work has run before any assertion. Folders are addressed by their
 * position in the WordContainerManager, and pickFolder takes a row index that the assertions
 * compare with folder() at the same position.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvatix.wordBook.host.App;
import com.belvatix.wordBook.host.PlainTabHost;
import com.belvatix.wordBook.host.ShadowSandboxAuthority;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Workbook;

/**
 * The History and Favorites tabs, used from the root as a person would, on words put in history
 * as the search tab does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSandboxAuthority.class, PlainTabHost.Host.class, PlainTabHost.Spec.class,
		PlainTabHost.Act.class, PlainTabHost.Parent.class })
public class HistoryTabsTest {
	// Built after the history is filled, so the tabs it hosts see the three words on their first
	// query.
	private RootActivity root;
	private WordManager manager;
	private HistoryList history;

	@Before
	public void start() throws Exception {
		// Each test reloads the app, so the singleton manager and its history start from the same
		// data.
		App.load();
		manager = WordManager.instance();
		history = manager.getHistoryList();
		// Arguments are added oldest first, so "cat" is the newest entry and heads the
		// time-ordered list.
		search("apple", "book", "cat");
		root = Robolectric.buildActivity(RootActivity.class).setup().get();
	}

	/** Puts words in history as the search tab does, and tells the screens. */
	private void search(String... spells) {
		// Each spelling must exist in the EK dictionary, because the looked-up Word is what goes
		// into history.
		for (String s : spells)
			history.addHistory(manager.getEKDictionary().getWordBySpell(s));
		// The broadcast tells any listening tab to requery, and idling runs that requery before
		// the caller goes on.
		manager.sendMessage(RuntimeEnvironment.getApplication(), "notiChangeHistory", null);
		ShadowLooper.idleMainLooper();
	}

	private HistoryActivity tab(String tag) {
		// Switching tabs starts the tab's activity when it is first selected; idling lets its
		// creation and posted work finish.
		root.getTabHost().setCurrentTabByTag(tag);
		ShadowLooper.idleMainLooper();
		// The cast holds for both "history" and "favorites", which these tests always treat as
		// HistoryActivity screens.
		return (HistoryActivity) root.getLocalActivityManager().getActivity(tag);
	}

	private static List<String> spells(HistoryActivity h) {
		List<String> list = new ArrayList<String>();
		// Column 1 of the adapter's cursor is read as the spelling; the cursor stays open because
		// the list is still showing it.
		Cursor c = ((CursorAdapter) h.getListAdapter()).getCursor();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			list.add(c.getString(1));
		return list;
	}

	// Idling first lets a pending requery and layout finish, so the children match the current
	// cursor.
	private static View row(HistoryActivity h, int pos) {
		ShadowLooper.idleMainLooper();
		ListView lv = h.getListView();
		// ListView only has children for visible rows, so pos is converted to an offset from the
		// first visible row; a row scrolled off screen gives null.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static void open(HistoryActivity h, int pos) {
		row(h, pos).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A finger's press and release on an ImageButtonEx / CheckBoxEx, which act on touches. */
	private static void tap(View v) {
		// The width is used for both x positions, so the finger does not move sideways and no
		// swipe is seen; y is always 10.
		touch(v, v.getWidth() / 2, v.getWidth() / 2);
	}

	private static void touch(View v, int fromX, int toX) {
		// Both events share one down time, and the release comes 50 ms after the press; a fromX
		// that differs from toX makes a horizontal swipe, e.g. 50 to 300 moves 250 px right.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 10, 0));
		ShadowLooper.idleMainLooper();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(HistoryActivity h, int id) {
		return text(h.getWindow().getDecorView(), id);
	}

	private static AlertDialog dialog() {
		// Idling first lets a dialog that is shown from posted work appear before the latest one
		// is taken.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void choose(int item) {
		// clickOnItem acts on the list items of the most recent AlertDialog, so the menu must have
		// been opened just before.
		shadowOf(dialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private static void ok(AlertDialog dlg) {
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps a folder's row in the FolderSelectPopup shown last, then OK. */
	private static void pickFolder(int pos) {
		AlertDialog dlg = dialog();
		// The folder list lives in the popup's own layout, not in an AlertDialog item list.
		ListView lv = dlg.findViewById(R.id.listView1);
		// The row view is built from the adapter rather than taken from the laid-out list, so a
		// row is clickable even if the dialog list has had no layout.
		lv.getAdapter().getView(pos, null, lv).performClick();
		ok(dlg);
	}

	private WordContainer folder(int pos) {
		return manager.getWordContainerManager().getWordContainerAt(pos);
	}

	private static boolean holds(WordContainer con, String spell) {
		// The container is opened only for the lookup and closed again, leaving it closed as it
		// was found.
		con.open();
		Word w = con.getWordBySpell(spell);
		con.close();
		return w != null;
	}

	private static String spoken() {
		// Reads the last text spoken by the most recently created TextToSpeech, so it only
		// reflects speech from the engine the manager made last.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	@Test
	public void historyIsNewestFirstOrBySpellingAndFavoritesListsTheStarred() {
		HistoryActivity h = tab("history");
		// Default order is by time, newest first: the reverse of the order in which start searched
		// the words.
		assertEquals(Arrays.asList("cat", "book", "apple"), spells(h));
		HistoryActivity f = tab("favorites");
		assertTrue(spells(f).isEmpty());

		h = tab("history");
		// The sort choice is a shared manager flag, so the favorites tab's radio button follows it
		// too.
		h.findViewById(R.id.btn_sort_by_alphabet).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("apple", "book", "cat"), spells(h));
		assertTrue(manager.historyAlphabetOrder);
		assertTrue(((android.widget.RadioButton) f.findViewById(R.id.btn_sort_by_alphabet)).isChecked());

		// In alphabetical order row 1 is "book"; starring it is enough to list it in favorites.
		tap(row(h, 1).findViewById(R.id.checkBox1));
		assertTrue(history.getWordBySpell("book").checked);
		assertEquals(Arrays.asList("book"), spells(f));

		// 201 new words plus the three from start make 204 entries; the time-ordered list shows
		// only 200, with the newest, "w200", on top.
		for (int i = 0; i < 201; i++)
			history.addHistory(new Word("w" + i, "m"));
		h.findViewById(R.id.btn_sort_by_time).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(200, spells(h).size());
		assertEquals("w200", spells(h).get(0));
	}

	@Test
	public void starInRowAndWordViewCopiesIntoTheAutoCopyFolder() {
		HistoryActivity h = tab("history");
		// Item 5 of the history options is auto-copy; it asks for a folder and stores that
		// folder's id in the manager.
		h.onSettings(null);
		choose(5);
		pickFolder(2);
		assertEquals(folder(2).id, manager.autoCopyFolderId);

		// Row 0 is "cat"; starring it copies it into the auto-copy folder at once.
		tap(row(h, 0).findViewById(R.id.checkBox1));
		assertTrue(history.getWordBySpell("cat").checked);
		assertTrue(holds(folder(2), "cat"));

		// Opens "book" in the word view; its star works like the one in the row and copies into
		// the same folder.
		open(h, 1);
		tap(h.findViewById(R.id.checkbox));
		assertTrue(history.getWordBySpell("book").checked);
		assertTrue(holds(folder(2), "book"));
		// Favorites lists the starred words in the same newest-first order as history.
		assertEquals(Arrays.asList("cat", "book"), spells(tab("favorites")));

		// unstarring the shown word in favorites drops it and returns to the list
		HistoryActivity f = tab("favorites");
		open(f, 1);
		assertEquals("book", text(f, R.id.tv_spell));
		tap(f.findViewById(R.id.checkbox));
		assertEquals(Arrays.asList("cat"), spells(f));
		assertFalse(f.isDictionaryVisible());
		// "apple" was never starred, so auto-copy never placed it in the folder.
		assertFalse(holds(folder(2), "apple"));
	}

	@Test
	public void wordViewShowsTheWordWithSoundPrevNextSwipeAndPlay() throws Exception {
		HistoryActivity h = tab("history");
		// Row 1 in time order is "book"; the word view replaces the list, which is hidden with
		// GONE.
		open(h, 1);
		assertEquals("book", text(h, R.id.tv_spell));
		assertEquals("[bʊk]", text(h, R.id.tv_phonetic));
		assertEquals("책; 예약하다", text(h, R.id.tv_mean));
		assertEquals(View.VISIBLE, h.findViewById(R.id.embedDicView).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.listViewCon).getVisibility());

		tap(h.findViewById(R.id.btn_sound));
		assertEquals("book", spoken());
		tap(h.findViewById(R.id.btn_next));
		assertEquals("apple", text(h, R.id.tv_spell));
		// "apple" is the last row, so a second next stays on it.
		tap(h.findViewById(R.id.btn_next));
		assertEquals("apple", text(h, R.id.tv_spell));

		View screen = h.getWindow().getDecorView();
		// A swipe to the right goes back one word and a swipe to the left goes forward, e.g. 50 to
		// 300 returns from "apple" to "book".
		touch(screen, 50, 300);
		assertEquals("book", text(h, R.id.tv_spell));
		// After replay is toggled, each move is expected to speak the shown word, as the spoken()
		// checks that follow show.
		tap(h.findViewById(R.id.btn_replay));
		touch(screen, 300, 50);
		assertEquals("apple", text(h, R.id.tv_spell));
		assertEquals("apple", spoken());
		tap(h.findViewById(R.id.btn_prev));
		tap(h.findViewById(R.id.btn_prev));
		assertEquals("cat", text(h, R.id.tv_spell));
		assertEquals("cat", spoken());

		long started = System.currentTimeMillis();
		// While playing, next is hidden, so the user cannot step while the timer advances the
		// word.
		tap(h.findViewById(R.id.btn_play));
		assertEquals(View.INVISIBLE, h.findViewById(R.id.btn_next).getVisibility());
		// Waits at most 100 rounds of 50 ms, about 5 s, idling each round so the timer's posted
		// step can run.
		for (int i = 0; i < 100 && text(h, R.id.tv_spell).equals("cat"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The step from "cat" to "book" must take at least 2 s of real time.
		assertTrue(System.currentTimeMillis() - started >= 2000);
		assertEquals("book", text(h, R.id.tv_spell));
		tap(h.findViewById(R.id.btn_play));
		assertEquals(View.VISIBLE, h.findViewById(R.id.btn_next).getVisibility());
	}

	@Test
	public void editMeaningThenCopyMoveAndDeleteFromWordOptions() {
		HistoryActivity h = tab("history");
		open(h, 1);
		h.findViewById(R.id.btn_edit).performClick();
		AlertDialog dlg = dialog();
		EditText et = dlg.findViewById(R.id.etMean);
		// The edit dialog opens filled with the current meaning, and OK writes the new text back
		// to the history word.
		assertEquals("책; 예약하다", et.getText().toString());
		et.setText("예약하다");
		ok(dlg);
		assertEquals("예약하다", history.getWordBySpell("book").mean);

		h.findViewById(R.id.embedDicView).findViewById(R.id.btn_word_option).performClick();
		// Word option 0 copies the word to a chosen folder and closes the word view.
		choose(0);
		pickFolder(1);
		assertTrue(holds(folder(1), "book"));
		assertFalse(h.isDictionaryVisible());

		open(h, 0);
		h.findViewById(R.id.embedDicView).findViewById(R.id.btn_word_option).performClick();
		// Word option 1 moves the word: it lands in the folder and leaves history, so only "book"
		// and "apple" remain.
		choose(1);
		pickFolder(3);
		assertTrue(holds(folder(3), "cat"));
		assertEquals(Arrays.asList("book", "apple"), spells(h));

		open(h, 1);
		h.findViewById(R.id.embedDicView).findViewById(R.id.btn_word_option).performClick();
		// Word option 2 deletes the shown word ("apple", row 1) without a confirmation dialog.
		choose(2);
		assertEquals(Arrays.asList("book"), spells(h));
		assertFalse(h.isDictionaryVisible());
	}

	@Test
	public void aWebDictionaryLoadsTheWordIntoTheWebView() {
		HistoryActivity h = tab("history");
		open(h, 0);
		// Opening a word makes the manager report the dictionary tab as visible, so the root can
		// offer its dictionary buttons.
		assertTrue(manager.dictionaryTabVisible);
		// The dictionary button sits on the root activity, and its view id is the dictionary
		// constant itself.
		root.findViewById(WordManager.DIC_DAUM).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(WordManager.DIC_DAUM, manager.dictionary);

		WebView web = h.findViewById(R.id.webView1);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.embedDicView).getVisibility());
		// The WebView loads the URL that WebDictionary builds for the shown word, "cat" from row
		// 0.
		assertEquals(WebDictionary.getDictionaryUrl(WordManager.DIC_DAUM, "cat"), shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertNotNull(shadowOf(web).getWebViewClient());

		// Back leaves the web view and shows the list again; the next word opened loads its own
		// URL into the same WebView.
		h.onBackPressed();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.listViewCon).getVisibility());
		open(h, 2);
		assertEquals(WebDictionary.getDictionaryUrl(WordManager.DIC_DAUM, "apple"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void editModeCopiesMovesAndDeletesTheSelection() {
		HistoryActivity h = tab("history");
		// Edit mode shows the edit bar, whose count tracks the checked rows: "cat" and "apple"
		// give "2".
		h.onBarEdit(null);
		View bar = h.findViewById(R.id.editBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		row(h, 0).findViewById(R.id.checkBox).performClick();
		row(h, 2).findViewById(R.id.checkBox).performClick();
		assertEquals("2", text(bar, R.id.tvAmount));
		bar.findViewById(R.id.btnCopy).performClick();
		pickFolder(1);
		assertTrue(holds(folder(1), "cat") && holds(folder(1), "apple") && !holds(folder(1), "book"));
		// Copy leaves history unchanged.
		assertEquals(3, spells(h).size());

		// Clicking row 0 here selects "cat" anew, and only "cat" is moved, so the selection was
		// cleared after the copy.
		row(h, 0).findViewById(R.id.checkBox).performClick();
		bar.findViewById(R.id.btnMove).performClick();
		pickFolder(2);
		assertTrue(holds(folder(2), "cat"));
		assertEquals(Arrays.asList("book", "apple"), spells(h));

		// Select-all counts the two rows left; delete asks first, and its message lists the count
		// as "2 words".
		h.findViewById(R.id.checkBoxAll).performClick();
		assertEquals("2", text(bar, R.id.tvAmount));
		bar.findViewById(R.id.btnDelete).performClick();
		AlertDialog dlg = dialog();
		assertEquals("2 words", dlg.getListView().getAdapter().getItem(0));
		ok(dlg);
		assertTrue(spells(h).isEmpty());

		// Cancel hides the edit bar with INVISIBLE and brings back the default bar.
		bar.findViewById(R.id.btnCancel).performClick();
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.defaultBar).getVisibility());
	}

	@Test
	public void listOptionsCopyMoveAndDeleteByStar() {
		HistoryActivity h = tab("history");
		tap(row(h, 1).findViewById(R.id.checkBox1));
		h.onSettings(null);
		// Option 0 copies only the starred words, here "book".
		choose(0);
		pickFolder(1);
		assertTrue(holds(folder(1), "book") && !holds(folder(1), "cat"));

		// The menu key opens the same options list as onSettings.
		h.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Option 2 removes the words that are not starred, so only the starred "book" is left.
		choose(2);
		assertEquals(Arrays.asList("book"), spells(h));

		search("cat");
		HistoryActivity f = tab("favorites");
		// In favorites, option 1 moves the starred words: "book" goes to the folder and leaves
		// history as well, leaving "cat".
		f.onSettings(null);
		choose(1);
		pickFolder(2);
		assertTrue(holds(folder(2), "book"));
		assertTrue(spells(f).isEmpty());
		assertEquals(Arrays.asList("cat"), spells(tab("history")));
	}

	@Test
	public void listOptionsExportAskBeforeOverwritingAndTurnAutoCopyOff() throws Exception {
		// The export folder that the root makes on a device with mounted storage.
		HistoryActivity h = tab("history");
		tap(row(h, 1).findViewById(R.id.checkBox1));
		h.onSettings(null);
		// On the history tab options 3 and 4 write history.xls and history.txt into the export
		// folder.
		choose(3);
		h.onSettings(null);
		choose(4);
		Workbook book = Workbook.getWorkbook(new File(DataUtils.getSDCardSaveFilePath("history.xls")));
		// Four rows: one header row and the three words, with "apple" in the first data row.
		assertEquals(4, book.getSheet(0).getRows());
		assertEquals("apple", book.getSheet(0).getCell(0, 1).getContents());
		String text = new String(Files.readAllBytes(new File(DataUtils.getSDCardSaveFilePath("history.txt")).toPath()),
				StandardCharsets.UTF_8);
		// Each line of the text export has the form spelling//phonetic//meaning.
		assertTrue(text.contains("apple//ˈæpəl//사과"));

		HistoryActivity f = tab("favorites");
		f.onSettings(null);
		// The favorites options list is one entry shorter here: auto-copy sits at 4 instead of 5,
		// and the exports sit at 2 and 3.
		choose(3);
		text = new String(Files.readAllBytes(new File(DataUtils.getSDCardSaveFilePath("favorites.txt")).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(text.contains("book//") && !text.contains("cat//"));

		f.onSettings(null);
		choose(2);
		File xls = new File(DataUtils.getSDCardSaveFilePath("favorites.xls"));
		// Header plus the one starred word gives 2 rows.
		assertEquals(2, Workbook.getWorkbook(xls).getSheet(0).getRows());
		h = tab("history");
		// Starring a second word, so the next export has 3 rows.
		tap(row(h, 2).findViewById(R.id.checkBox1));
		f = tab("favorites");
		f.onSettings(null);
		choose(2);
		AlertDialog ask = dialog();
		String asked = (String) ask.getListView().getAdapter().getItem(0);
		// When the file already exists, a dialog asks first, and the file stays untouched until OK
		// is pressed.
		assertTrue(asked, asked.startsWith("favorites.xls") && asked.endsWith("Overwrite it?"));
		assertEquals(2, Workbook.getWorkbook(xls).getSheet(0).getRows());
		ok(ask);
		assertEquals(3, Workbook.getWorkbook(xls).getSheet(0).getRows());

		f.onSettings(null);
		choose(4);
		pickFolder(1);
		assertEquals(folder(1).id, manager.autoCopyFavoritesFolderId);
		f.onSettings(null);
		// Once a folder is set, the auto-copy entry shows its state after the "|".
		assertEquals("Auto-copy to folder|On", dialog().getListView().getAdapter().getItem(4));
		choose(4);
		// Choosing the entry again opens a dialog whose OK turns auto-copy off and resets the
		// folder id to 0.
		dialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(0, manager.autoCopyFavoritesFolderId);
	}

	@Test
	public void wordViewOptionsSetTheSoundVolume() {
		HistoryActivity h = tab("history");
		open(h, 0);
		h.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog dlg = ShadowDialog.getLatestDialog();
		ListView lv = dlg.findViewById(R.id.listView1);
		// The word view's menu has a single entry: a sound row with a SeekBar as its second child.
		assertEquals(1, lv.getAdapter().getCount());
		LinearLayout cell = (LinearLayout) lv.getAdapter().getView(0, null, lv);
		assertEquals("Sound", text(cell, R.id.textView1));
		SeekBar bar = (SeekBar) cell.getChildAt(1);
		AudioManager am = (AudioManager) h.getSystemService(Context.AUDIO_SERVICE);
		// The bar has ten steps per volume step, so progress 37 sets stream volume 37 / 10 = 3
		// when tracking stops.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10, bar.getMax());
		bar.setProgress(37);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aWordTappedInAMeaningOpensThePopup() {
		// "went" is searched so that its meaning contains a clickable link to another word.
		search("went");
		HistoryActivity h = tab("history");
		open(h, 0);
		TextView mean = h.findViewById(R.id.tv_mean);
		Spanned text = (Spanned) mean.getText();
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		// The first clickable span covers "go"; tapping it opens a popup for that word and also
		// puts "go" at the top of history.
		assertEquals("go", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
		spans[0].onClick(mean);
		ShadowLooper.idleMainLooper();

		AlertDialog popup = dialog();
		assertTrue(popup.isShowing());
		assertEquals("go", text(popup.getWindow().getDecorView(), R.id.tv_spell));
		assertEquals("가다", text(popup.getWindow().getDecorView(), R.id.tv_mean));
		assertEquals("[ɡoʊ]", text(popup.getWindow().getDecorView(), R.id.tv_phonetic));
		assertEquals("go", spells(h).get(0));

		// The popup's star marks the history entry of "go".
		tap(popup.findViewById(R.id.checkbox));
		assertTrue(history.getWordBySpell("go").checked);
		popup.findViewById(R.id.btn_embed_ke2).performClick();
		assertEquals("가다", text(popup.getWindow().getDecorView(), R.id.tv_mean));
		// The idiom view of "go" has an empty meaning; a swipe on the footer goes back to the
		// first view.
		popup.findViewById(R.id.btn_embed_idiom).performClick();
		assertEquals("", text(popup.getWindow().getDecorView(), R.id.tv_mean));
		touch(popup.findViewById(R.id.wordview_footer), 300, 400);
		assertEquals("가다", text(popup.getWindow().getDecorView(), R.id.tv_mean));

		tap(popup.findViewById(R.id.btn_sound));
		assertEquals("go", spoken());
		popup.findViewById(R.id.btnWebDic).performClick();
		// The web dictionary button starts WebActivity with the spelling in the "query" extra.
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("go", web.getStringExtra("query"));
		tap(popup.findViewById(R.id.btn_word_copy));
		pickFolder(1);
		assertTrue(holds(folder(1), "go"));

		popup.findViewById(R.id.btnClose).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void rootMessagesShowTheDictionaryTabToggleTheSortAndReturnToTheList() {
		HistoryActivity h = tab("history");
		assertFalse(manager.dictionaryTabVisible);
		// Opening a word shows the root's dictionary tab, and switching away hides it.
		open(h, 0);
		assertTrue(manager.dictionaryTabVisible);
		tap(h.findViewById(R.id.btn_play));

		tab("favorites");
		assertFalse(manager.dictionaryTabVisible);
		// Leaving the tab stops play, so next is visible again.
		assertEquals(View.VISIBLE, h.findViewById(R.id.btn_next).getVisibility());
		tab("history");
		assertTrue(manager.dictionaryTabVisible);

		View tabView = root.getTabHost().getTabWidget().getChildTabViewAt(root.getTabHost().getCurrentTab());
		// Tapping the tab that is already current first closes the word view, then a second tap
		// toggles the sort to alphabetical for both tabs.
		tabView.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(h.isDictionaryVisible());
		assertFalse(manager.dictionaryTabVisible);
		tabView.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("apple", "book", "cat"), spells(h));
		assertTrue(((android.widget.RadioButton) h.findViewById(R.id.btn_sort_by_alphabet)).isChecked());
		HistoryActivity f = (HistoryActivity) root.getLocalActivityManager().getActivity("favorites");
		assertTrue(((android.widget.RadioButton) f.findViewById(R.id.btn_sort_by_alphabet)).isChecked());
	}

	@Test
	public void soundWithoutASpeechEngineSurvivesAStreamThatFailsToLoad() throws Exception {
		HistoryActivity h = tab("history");
		open(h, 1);
		// ERROR makes the manager act as if no speech engine is available, so sound has to fall
		// back to a media player.
		manager.onInit(android.speech.tts.TextToSpeech.ERROR);
		// A device's player refuses calls made in the wrong state; the web speech fails to load.
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
				.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		for (String spell : new String[] { "book", "apple" })
			org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource
					.toDataSource("http://translate.google.com/translate_tts?tl=en&q=" + spell), new java.io.IOException("offline"));
		tap(h.findViewById(R.id.btn_sound));
		tap(h.findViewById(R.id.btn_next));
		tap(h.findViewById(R.id.btn_sound));
		// The test passes if sound and next survive both failures and the view still moves on to
		// "apple".
		assertEquals("apple", text(h, R.id.tv_spell));
	}
}
