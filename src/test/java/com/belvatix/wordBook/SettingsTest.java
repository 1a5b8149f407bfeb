/*
 * Exercises the settings tab as it runs inside the root tab host, with shadows for the tab host,
 * tab specs and embedded activities, plus one for the sandbox authority. Every test must call
 * openSettingsTab first: it starts the root, switches to the settings tab and keeps both
 * activities in fields that tap and next read. The four lists on the screen are addressed by an
 * index into LISTS, so tap(1, 0) is the first row of list2. Intents started by rows are read back
 * from the root activity's shadow, one per call, in the order the taps made them. saveAll polls
 * the export's progress dialog until it closes.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvatix.manage.PrefUtils;
import com.belvatix.wordBook.host.App;
import com.belvatix.wordBook.host.PlainTabHost;
import com.belvatix.wordBook.host.ShadowSandboxAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSandboxAuthority.class, PlainTabHost.Host.class, PlainTabHost.Spec.class,
		PlainTabHost.Act.class, PlainTabHost.Parent.class })
public class SettingsTest {
	// Indexes 0 to 3 map to the screen's four list views in order.
	private static final int[] LISTS = { R.id.list1, R.id.list2, R.id.list3, R.id.list4 };

	private RootActivity root;
	private SettingsActivity settings;

	private void openSettingsTab() throws Exception {
		root = App.startRoot();
		root.getTabHost().setCurrentTabByTag("settings");
		// Drained so the tab switch completes before the current embedded activity is read.
		ShadowLooper.idleMainLooper();
		settings = (SettingsActivity) root.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps row `row` of settings list `list` and answers the row's view. */
	private View tap(int list, int row) {
		ListView lv = settings.findViewById(LISTS[list]);
		// getChildAt counts only the laid-out children, so the row must be on screen; an index
		// outside them gives null.
		View view = lv.getChildAt(row);
		lv.performItemClick(view, row, row);
		ShadowLooper.idleMainLooper();
		return view;
	}

	private Intent next() {
		// Each call takes the next queued intent, so the calls must follow the taps in the same
		// order.
		return shadowOf((Activity) root).getNextStartedActivity();
	}

	@Test
	public void rowsOpenStorePageMailChooserFaqAndTtsSettings() throws Exception {
		openSettingsTab();
		tap(0, 0);
		Intent rate = next();
		assertEquals("market://details?id=com.belvatix.wordBook", rate.getDataString());

		tap(0, 1);
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the mail intent as its EXTRA_INTENT extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@wordbook.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		tap(0, 2);
		assertEquals(FaqActivity.class.getName(), next().getComponent().getClassName());

		// Row 1 of list2 opens the system text-to-speech settings; row 0 of the same list is the
		// speed choice.
		tap(1, 1);
		assertEquals("com.android.settings.TTS_SETTINGS", next().getAction());
	}

	@Test
	public void speechSpeedChoiceIsStoredAppliedAndShown() throws Exception {
		openSettingsTab();
		View row = tap(1, 0);
		// Before any choice the stored speed is the default, shown as Normal.
		assertEquals("Normal", ((TextView) row.findViewById(R.id.accTextView)).getText().toString());
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Five speeds, indexes 0 to 4; 2 is the default that getInt falls back to below.
		assertEquals(5, dlg.getListView().getCount());
		// Choosing the last item must store 4, set WordManager's rate to 1.75 and relabel the row
		// as Very fast.
		shadowOf(dlg).clickOnItem(4);
		ShadowLooper.idleMainLooper();
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(settings).getInt("speechSpeed", 2));
		assertEquals(1.75f, (Float) ReflectionHelpers.getField(WordManager.instance(), "speechRate"), 0f);
		// The row is fetched again rather than reused, so the label read is the one the list shows
		// after the change.
		row = ((ListView) settings.findViewById(R.id.list2)).getChildAt(0);
		assertEquals("Very fast", ((TextView) row.findViewById(R.id.accTextView)).getText().toString());
	}

	/** The five tab labels of a root built now. */
	private static List<String> tabLabels() {
		// A new root is built on each call, so the labels reflect the locale at that moment.
		TabWidget tabs = Robolectric.buildActivity(RootActivity.class).setup().get().getTabHost().getTabWidget();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		return labels;
	}

	@Test
	public void languageChoiceTurnsTheScreensBuiltAfterItAndTheNextStartKorean() throws Exception {
		// Choosing a language changes the process-wide default locale, so the old one is restored
		// in finally to keep other tests unaffected.
		Locale before = Locale.getDefault();
		try {
			openSettingsTab();
			ListView list3 = settings.findViewById(R.id.list3);
			// list3 has two rows: row 0 opens save-all and row 1 is the language choice.
			assertEquals(2, list3.getCount());
			View row = tap(2, 1);
			assertEquals("Language", ((TextView) row.findViewById(R.id.text1)).getText().toString());
			// Item 1 is Korean; item 0, used at the end, is English.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertEquals("한국어", ((TextView) row.findViewById(R.id.accTextView)).getText().toString());
			assertEquals(1, PrefUtils.loadIntPref(settings, "LOCALE_SETTING"));
			assertEquals(new Locale("ko", "KR"), Locale.getDefault());
			assertEquals(Arrays.asList("검색", "기록", "즐겨찾기", "내 폴더", "설정"), tabLabels());

			// A restart: the new process has the phone's language until the app starts.
			RuntimeEnvironment.setQualifiers("en-rUS");
			// Running the application's onCreate again under English qualifiers plays the next
			// start. It must apply the stored Korean setting again before the settings tab is
			// built.
			RuntimeEnvironment.getApplication().onCreate();
			openSettingsTab();
			row = ((ListView) settings.findViewById(R.id.list3)).getChildAt(1);
			assertEquals("언어", ((TextView) row.findViewById(R.id.text1)).getText().toString());
			assertEquals("한국어", ((TextView) row.findViewById(R.id.accTextView)).getText().toString());
			// The speech-speed label is translated too, so the locale covers every list and not
			// just the changed row.
			row = ((ListView) settings.findViewById(R.id.list2)).getChildAt(0);
			assertEquals("보통", ((TextView) row.findViewById(R.id.accTextView)).getText().toString());

			tap(2, 1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			// Choosing item 0 again gives English labels to a root built afterwards.
			assertEquals(Arrays.asList("Search", "History", "Favorites", "My folders", "Settings"), tabLabels());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void adRemovalOfferStaysUnpaidAndTheWaitScreenCloses() throws Exception {
		openSettingsTab();
		View wait = settings.findViewById(R.id.wait_screen);
		tap(3, 0);
		assertEquals(View.VISIBLE, wait.getVisibility());
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Both the negative and the positive answer must hide the wait screen again. Here the
		// positive path ends without a purchase, so the flag stays false and the row keeps its
		// offer label.
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, wait.getVisibility());

		tap(3, 0);
		assertEquals(View.VISIBLE, wait.getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, wait.getVisibility());
		assertFalse(WordManager.instance().adRemovalPurchased);
		View row = ((ListView) settings.findViewById(R.id.list4)).getChildAt(0);
		assertEquals("Remove ads", ((TextView) row.findViewById(R.id.text1)).getText().toString());

		// With the flag set by hand, the row answers with a toast and never shows the wait screen.
		WordManager.instance().adRemovalPurchased = true;
		tap(3, 0);
		assertEquals("already purchased", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, wait.getVisibility());
	}

	/** Picks format `item` in the save-all dialog and waits for the progress dialog to close. */
	private ProgressDialog saveAll(int item) throws Exception {
		// Row 0 of list3 opens the format choice; as the caller test shows, item 0 writes .xls
		// files and item 1 writes .txt files.
		tap(2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The loop allows up to 200 turns of 20 ms, about four seconds, for the export to finish.
		// It drains the looper each turn so the dialog's dismissal can run.
		for (int i = 0; i < 200 && progress.isShowing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Fails here if the export did not finish within the limit.
		assertFalse(progress.isShowing());
		return progress;
	}

	@Test
	public void saveAllWritesHistoryFavoritesAndEveryFolderAsExcelOrText() throws Exception {
		openSettingsTab();
		// The export folder that DataUtils.checkSDCardFolder makes on a device with mounted storage.
		HistoryList history = WordManager.instance().getHistoryList();
		// The history list is opened around the two additions. apple is marked checked, so it also
		// appears in favorites, while pear does not.
		history.open();
		history.addHistory(new Word("pear", "배"));
		Word apple = new Word("apple", "사과");
		apple.checked = true;
		history.addHistory(apple);
		history.close();
		WordContainerManager folders = WordManager.instance().getWordContainerManager();
		// One step per folder plus history and favorites. For example, three folders give 5, shown
		// as 5/5 when done.
		int steps = folders.getCount() + 2;

		ProgressDialog progress = saveAll(0);
		assertEquals(steps + "/" + steps, shadowOf(progress).getMessage().toString());
		// Each sheet has a header row, which rows subtracts, so the two history words give 2.
		assertEquals(2, rows("history.xls"));
		Sheet favorites = Workbook.getWorkbook(file("favorites.xls")).getSheet(0);
		assertEquals(2, favorites.getRows());
		// Cell (0, 1) is column 0 of the first word row below the header.
		assertEquals("apple", favorites.getCell(0, 1).getContents());
		for (int i = 0; i < folders.getCount(); i++) {
			WordContainer con = folders.getWordContainerAt(i);
			con.open();
			// Folder files are named by DataUtils.fixFileName of the title, and each must hold one
			// row per word in the folder.
			assertEquals(con.title, con.totalCount, rows(DataUtils.fixFileName(con.title) + ".xls"));
			con.close();
		}

		saveAll(1);
		List<String> lines = Files.readAllLines(file("favorites.txt").toPath());
		// Text files start with a header line, then one line per word with spelling, pronunciation
		// and meaning joined by //. apple has no pronunciation, so its middle field is empty.
		assertEquals(Arrays.asList("단어//발음//뜻", "apple////사과"), lines.subList(0, 2));
		// The header plus the two history words gives three lines.
		assertEquals(3, Files.readAllLines(file("history.txt").toPath()).size());
		assertTrue(file(DataUtils.fixFileName(folders.getWordContainerAt(0).title) + ".txt").exists());
	}

	private static File file(String name) {
		return new File(DataUtils.getSDCardSaveFilePath(name));
	}

	/** Word rows of a saved sheet, without its header. */
	private static int rows(String name) throws Exception {
		// Subtracts the header row from jxl's row count.
		return Workbook.getWorkbook(file(name)).getSheet(0).getRows() - 1;
	}

	@Test
	public void backClosesTheAdRemovalWaitScreenAndAClosedScreenStopsListening() throws Exception {
		openSettingsTab();
		View wait = settings.findViewById(R.id.wait_screen);
		tap(3, 0);
		// Backing out of the offer dialog must also hide the wait screen.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, wait.getVisibility());

		// A separate settings instance is built and destroyed to check that it stops reacting to
		// notifications.
		ActivityController<SettingsActivity> closed = Robolectric.buildActivity(SettingsActivity.class).setup();
		wait = closed.get().findViewById(R.id.wait_screen);
		wait.setVisibility(View.VISIBLE);
		closed.pause().stop().destroy();
		// After destroy, no part of that instance may handle the message, so the wait screen set
		// visible by hand stays visible.
		WordManager.instance().sendMessage(root, WordManager.NotifyAdRemovalChanged, null);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, wait.getVisibility());
	}
}
