/*
 * Drives the My folders tab by starting RootActivity through App.startRoot with the tab-host and
 * authority shadows listed in Config, switching to the "folders" tab and taking MyFolderActivity
 * from the local activity manager. Its static helpers are also used by FolderViewTest: dialog
 * returns the latest AlertDialog, pick and ok click and then idle the looper, and started removes
 * the next started intent from the queue, so each launch can be checked only once and in order.
 * sdFile creates the save directory before naming a file in it.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.wordBook.host.App;
import com.belvatix.wordBook.host.PlainTabHost;
import com.belvatix.wordBook.host.ShadowSandboxAuthority;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The My folders tab: its folder list, folder menu, import menu and study popup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSandboxAuthority.class, PlainTabHost.Host.class, PlainTabHost.Spec.class,
		PlainTabHost.Act.class, PlainTabHost.Parent.class })
public class FoldersTest {
	private MyFolderActivity folders;
	private WordContainerManager wcm;

	@Before
	public void openTab() throws Exception {
		RootActivity root = App.startRoot();
		root.getTabHost().setCurrentTabByTag("folders");
		ShadowLooper.idleMainLooper();
		// The tab's activity is reached through the local activity manager; without the idle
		// above, the switch may not have happened yet.
		folders = (MyFolderActivity) root.getLocalActivityManager().getCurrentActivity();
		wcm = WordManager.instance().getWordContainerManager();
	}

	private ListView list() {
		return folders.findViewById(R.id.folderListView);
	}

	private View row(int i) {
		return list().getAdapter().getView(i, null, list());
	}

	private String title(int i) {
		return ((TextView) row(i).findViewById(R.id.tvTitle)).getText().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a row of a dialog's list. */
	static void pick(AlertDialog dialog, int item) {
		// Passes the item as both position and id, and null as the row view.
		dialog.getListView().performItemClick(null, item, item);
		ShadowLooper.idleMainLooper();
	}

	static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Types into the one-field prompt of Utils.prompt and presses OK. */
	static void prompt(String text) {
		((EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
		ok();
	}

	static Intent started() {
		// Robolectric removes the intent it returns, so each call sees the next launch, or null if
		// there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void assertStarted(Class<?> screen, int mode) {
		Intent i = started();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// getIntExtra falls back to -1, so a mode of -1 also covers a launch with no mode extra.
		assertEquals(mode, i.getIntExtra("mode", -1));
	}

	static File sdFile(String name) {
		// Creates the directory so that exports and the test's own file writes have somewhere to
		// go.
		new File(DataUtils.getSDCardSavePath()).mkdirs();
		return new File(DataUtils.getSDCardSaveFilePath(name));
	}

	static ClipboardManager clipboard() {
		return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Test
	public void listShowsFoldersWithUncheckedCountsAndOpensOne() {
		assertEquals(wcm.getCount(), list().getCount());
		assertEquals("단어-초등학교", title(0));
		assertEquals("(12)", ((TextView) row(0).findViewById(R.id.tvCount)).getText().toString());
		assertEquals("토플", title(list().getCount() - 1));

		row(1).performClick();
		assertStarted(MyFolderViewActivity.class, -1);
		assertSame(wcm.getWordContainerAt(1), wcm.getActiveWordContainer());
	}

	@Test
	public void newFolderRefusesAnEmptyName() {
		int n = wcm.getCount();
		folders.findViewById(R.id.btnNewFolder).performClick();
		// A name of only spaces is refused, so the folder count stays n.
		prompt("   ");
		assertEquals(n, list().getCount());

		folders.findViewById(R.id.btnNewFolder).performClick();
		prompt("Travel");
		assertEquals(n + 1, list().getCount());
		assertEquals("Travel", title(n));
		row(n).performClick();
		assertEquals("Travel", wcm.getActiveWordContainer().title);
	}

	@Test
	public void folderMenuRenamesMovesAndDeletesButKeepsTheLastFolder() {
		int n = wcm.getCount();
		row(n - 1).findViewById(R.id.btnSettings).performClick();
		AlertDialog menu = dialog();
		assertEquals(9, menu.getListView().getCount());
		pick(menu, 2);
		assertEquals("토플", title(0));
		assertEquals("1/" + n + " " + folders.getString(R.string.folder_moved), ShadowToast.getTextOfLatestToast());
		pick(menu, 4);
		assertEquals("토플", title(1));
		pick(menu, 3);
		assertEquals("토플", title(0));
		assertTrue(menu.isShowing());
		pick(menu, 0);
		assertFalse(menu.isShowing());
		prompt("TOEFL");
		assertEquals("TOEFL", title(0));

		row(0).findViewById(R.id.btnSettings).performClick();
		// Item 1 with OK deletes; once a single folder is left, the same steps keep it and toast
		// must_have_folder.
		pick(dialog(), 1);
		ok();
		assertEquals(n - 1, wcm.getCount());
		assertEquals("단어-초등학교", title(0));

		while (wcm.getCount() > 1)
			wcm.removeWordContainer(wcm.getWordContainerAt(1));
		row(0).findViewById(R.id.btnSettings).performClick();
		pick(dialog(), 1);
		ok();
		assertEquals(1, wcm.getCount());
		assertEquals(folders.getString(R.string.must_have_folder), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void folderMenuExportsToExcelTextClipboardAndEmail() throws Exception {
		File xls = sdFile("단어-초등학교.xls"), txt = sdFile("단어-초등학교.txt");
		for (int item = 5; item <= 8; item++) {
			row(0).findViewById(R.id.btnSettings).performClick();
			pick(dialog(), item);
		}
		assertTrue(xls.length() > 0);
		String text = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("apple") && text.contains("사과") && text.contains("water"));
		String clip = clipboard().getText().toString();
		assertTrue(clip.startsWith("apple//ˈæpəl//사과\r\nbook//"));
		assertEquals(12, clip.split("\r\n").length);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("만능사전 단어장 : 단어-초등학교", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(clip, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void importMenuMakesFoldersFromFilesHistoryFavoritesAndClipboard() throws Exception {
		DataUtils.saveExcel(wcm.getWordContainerAt(1), sdFile("middle.xls").getPath());
		try (FileOutputStream out = new FileOutputStream(sdFile("trip.txt"))) {
			out.write("bus//버스\r\ntrain//treɪn//기차\r\n".getBytes(StandardCharsets.UTF_8));
		}
		HistoryList history = WordManager.instance().getHistoryList();
		history.open();
		history.addHistory(new Word("river", "강"));
		history.setChecked(history.addHistory(new Word("sea", "바다")).id, true);
		history.close();
		int n = wcm.getCount();

		String[] titles = { "middle", "trip", "History", "Favorites" };
		int[] items = { 0, 1, 6, 7 }, counts = { 5, 2, 2, 1 };
		for (int k = 0; k < items.length; k++) {
			folders.findViewById(R.id.btnImport).performClick();
			pick(dialog(), items[k]);
			if (k < 2)
				pick(dialog(), 0);
			assertEquals(n + k + 1, list().getCount());
			assertEquals(titles[k], title(n + k));
			WordContainer con = wcm.getWordContainerAt(n + k);
			con.open();
			assertEquals(counts[k], con.getTotalCount());
			con.close();
		}
		WordContainer trip = wcm.getWordContainerAt(n + 1);
		trip.open();
		assertEquals("treɪn", trip.getWordBySpell("train").phonetic);
		trip.close();

		// The paste dialog is prefilled from the clipboard. OK with no folder name and OK with no
		// parsable line each leave only a toast, and the third line, which has no "//", is
		// skipped, so 2 words are stored.
		clipboard().setPrimaryClip(ClipData.newPlainText("", "cloud//구름\r\nrain//reɪn//비\r\nnot a word"));
		folders.findViewById(R.id.btnImport).performClick();
		pick(dialog(), 8);
		AlertDialog paste = dialog();
		EditText content = paste.findViewById(R.id.tfContent);
		assertEquals("cloud//구름\r\nrain//reɪn//비\r\nnot a word", content.getText().toString());
		ok();
		assertEquals("폴더 이름을 입력하세요.", ShadowToast.getTextOfLatestToast());
		((EditText) paste.findViewById(R.id.tfBookName)).setText("Weather");
		content.setText("no words here");
		ok();
		assertEquals("단어가 없습니다.", ShadowToast.getTextOfLatestToast());
		content.setText("cloud//구름\r\nrain//reɪn//비\r\nnot a word");
		ok();
		assertEquals("Weather", title(n + 4));
		WordContainer weather = wcm.getWordContainerAt(n + 4);
		weather.open();
		assertEquals(2, weather.getTotalCount());
		assertEquals("비", weather.getWordBySpell("rain").mean);
		weather.close();

		// Items 2 to 5 and the two shortcut buttons only start screens, each with the mode shown.
		int[] screens = { 2, 3, 4, 5 };
		Class<?>[] classes = { DaumWordBookActivity.class, StudyBankActivity.class, StudyBankActivity.class,
				QuizletActivity.class };
		int[] modes = { -1, 0, 1, -1 };
		for (int k = 0; k < screens.length; k++) {
			folders.findViewById(R.id.btnImport).performClick();
			pick(dialog(), screens[k]);
			assertStarted(classes[k], modes[k]);
		}
		folders.findViewById(R.id.btnStudybank).performClick();
		assertStarted(StudyBankActivity.class, 0);
		folders.findViewById(R.id.btnQuizlet).performClick();
		assertStarted(QuizletActivity.class, 0);
	}

	@Test
	public void studyPopupAndContestStartTheirScreensOnTheFolder() {
		row(2).findViewById(R.id.btnStudy).performClick();
		AlertDialog study = dialog();
		assertEquals(4, study.getListView().getCount());
		pick(study, 1);
		assertStarted(QuizActivity.class, -1);
		WordContainer con = wcm.getWordContainerAt(2);
		assertSame(con, wcm.getActiveWordContainer());
		assertTrue(con.isOpen());

		folders.onActivityResult(100, android.app.Activity.RESULT_OK, new Intent().putExtra("tag", "study"));
		assertTrue(dialog() != study && dialog().isShowing());
		pick(dialog(), 3);
		assertStarted(SpellingGameActivity.class, -1);
		assertSame(con, wcm.getActiveWordContainer());

		// The contest button likewise activates and opens its own row's folder.
		row(3).findViewById(R.id.btnQuizContest).performClick();
		assertStarted(QuizContestActivity.class, -1);
		assertSame(wcm.getWordContainerAt(3), wcm.getActiveWordContainer());
		assertTrue(wcm.getWordContainerAt(3).isOpen());
	}

	@Test
	public void studyPopupAfterARowTapStudiesTheActiveFolder() {
		row(1).performClick();
		assertStarted(MyFolderViewActivity.class, -1);
		folders.onActivityResult(100, android.app.Activity.RESULT_OK, new Intent().putExtra("tag", "study"));
		pick(dialog(), 0);
		assertStarted(FlashCardActivity.class, -1);
		assertSame(wcm.getWordContainerAt(1), wcm.getActiveWordContainer());
		assertTrue(wcm.getWordContainerAt(1).isOpen());
	}

	@Test
	public void textFilesReadBackWithTheirColumnsAndRecords() throws Exception {
		File txt = sdFile("round.txt");
		DataUtils.saveTXT(wcm.getWordContainerAt(0), txt.getPath());
		WordContainer back = wcm.createWordContainerFromTextFile("round", txt.getPath());
		back.open();
		Word apple = back.getWordBySpell("apple");
		back.close();
		assertEquals("사과", apple.mean);
		assertEquals("ˈæpəl", apple.phonetic);

		assertEquals("하늘", DataUtils.parseTitledRawData("sky//하늘").get(0).mean);
		String sp = DataUtils.LINE_DELIMITER_SPACE;
		java.util.List<Word> words = DataUtils.parseTitledRawData("sun//sʌn//해, 태양" + sp + "moon//달 하나" + sp);
		assertEquals(2, words.size());
		assertEquals("해, 태양", words.get(0).mean);
		assertEquals("달 하나", words.get(1).mean);
	}

	@Test
	public void excelImportTakesTwoColumnAndEmptySheets() throws Exception {
		File two = sdFile("two.xls"), empty = sdFile("empty.xls");
		jxl.write.WritableWorkbook book = jxl.Workbook.createWorkbook(two);
		jxl.write.WritableSheet sheet = book.createSheet("two", 0);
		sheet.addCell(new jxl.write.Label(0, 0, "단어"));
		sheet.addCell(new jxl.write.Label(1, 0, "뜻"));
		sheet.addCell(new jxl.write.Label(0, 1, "bus"));
		sheet.addCell(new jxl.write.Label(1, 1, "버스"));
		book.write();
		book.close();
		book = jxl.Workbook.createWorkbook(empty);
		book.createSheet("empty", 0);
		book.write();
		book.close();

		int n = wcm.getCount();
		assertTrue(DataUtils.importExcel(two, "two", -1));
		assertTrue(DataUtils.importExcel(empty, "empty", -1));
		assertEquals(n + 2, wcm.getCount());
		WordContainer con = wcm.getWordContainerAt(n);
		con.open();
		assertEquals(1, con.getTotalCount());
		assertEquals("버스", con.getWordBySpell("bus").mean);
		con.close();
	}

	@Test
	public void managerReportsFailedSavesAndCopiesAndAddsFoldersAfterClearing() {
		File missing = new File(DataUtils.getSDCardSavePath(), "no/such/dir/a.txt");
		assertFalse(wcm.saveAsTextFile(wcm.getWordContainerAt(0), missing.getPath()));
		int n = wcm.getCount();
		org.junit.Assert.assertNull(wcm.addWordContainer("Lost", "databases/none.sqlite", -1));
		assertEquals(n, wcm.listWordContainer().size());

		wcm.clear();
		assertEquals(0, wcm.getCount());
		wcm.addWordContainer("Fresh");
		assertEquals(1, wcm.listWordContainer().size());
		assertEquals("Fresh", wcm.getWordContainerAt(0).title);
	}
}
