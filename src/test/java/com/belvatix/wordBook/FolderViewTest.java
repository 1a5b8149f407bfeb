/*
 * Drives the word-list screen of one folder under Robolectric, using the sample data from App.load
 * and making the first folder the active container before each test. The helpers read rows
 * straight from the list adapter, click or release-touch views, and then idle the main looper so
 * that posted work lands before the assertions run. The dialog helpers come from FoldersTest:
 * dialog, pick and ok act on the latest dialog, and started consumes the next launched intent, so
 * steps must follow the order in which the screens open them. The word helper reopens the
 * container each time, so it checks stored data rather than the rows shown.
 */
package com.belvatix.wordBook;

import static com.belvatix.wordBook.FoldersTest.clipboard;
import static com.belvatix.wordBook.FoldersTest.dialog;
import static com.belvatix.wordBook.FoldersTest.ok;
import static com.belvatix.wordBook.FoldersTest.pick;
import static com.belvatix.wordBook.FoldersTest.sdFile;
import static com.belvatix.wordBook.FoldersTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvatix.manage.view.FlowLayout;
import com.belvatix.manage.view.Section;
import com.belvatix.manage.view.SectionedAdapter;
import com.belvatix.manage.view.SectionedListView;
import com.belvatix.manage.view.SideSelector;
import com.belvatix.wordBook.host.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The folder view, opened on the sample folder "단어-초등학교" as a tap on its row opens it. */
@RunWith(RobolectricTestRunner.class)
public class FolderViewTest {
	/**
	 * Shared with the screen, so that copies and moves to container 1 can be checked from here.
	 */
	private WordContainerManager wcm;
	private WordContainer con;
	/**
	 * Kept so that a test can take this screen through pause, stop and destroy before building a
	 * new one.
	 */
	private ActivityController<MyFolderViewActivity> controller;
	private MyFolderViewActivity view;

	@Before
	public void openFolder() throws Exception {
		// The counts asserted below, such as 12 rows in the first folder, depend on the sample
		// data this loads.
		App.load();
		wcm = WordManager.instance().getWordContainerManager();
		con = wcm.getWordContainerAt(0);
		// Set before the screen is built, which matches how a row tap in the folders tab opens it;
		// the popup test repeats this order for another folder.
		wcm.setActiveWordContainer(con);
		controller = Robolectric.buildActivity(MyFolderViewActivity.class).setup();
		view = controller.get();
	}

	private int count() {
		// Adapter rows follow the current tab and keyword filter, not the folder's total.
		return view.getListAdapter().getCount();
	}

	private View row(int i) {
		ListView lv = view.getListView();
		// With no recycled view, the row is built from the adapter's data at call time and needs
		// no layout pass.
		return lv.getAdapter().getView(i, null, lv);
	}

	private String spell(int i) {
		return ((TextView) row(i).findViewById(R.id.textView1)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		view.findViewById(id).performClick();
		// Clicks can post work such as list refreshes, and idling runs that work before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	/** CheckBoxEx and ImageButtonEx act on the release of a touch. */
	private static void touch(View v, int action, float y) {
		// One event at x = 1 with zero times; callers send only ACTION_UP because these views act
		// on release.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the list filter, which runs on its own thread. */
	private void waitForCount(int n) throws InterruptedException {
		// Polls at most 200 times at 10 ms each, about two seconds, idling every time so a filter
		// result posted back is applied; if it never arrives, the assert below reports the actual
		// count.
		for (int i = 0; i < 200 && count() != n; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(n, count());
	}

	/** Picks a folder in FolderSelectPopup, which marks it, and presses OK. */
	private static void chooseFolder(int pos) {
		ListView lv = dialog().findViewById(R.id.listView1);
		View row = lv.getAdapter().getView(pos, null, lv);
		row.performClick();
		ImageView check = row.findViewById(R.id.folderCheck);
		// The check icon must come from icon_check_on, so a click that failed to mark the folder
		// fails here and not later at OK.
		assertEquals(R.drawable.icon_check_on, shadowOf(check.getDrawable().getCurrent()).getCreatedFromResId());
		ok();
	}

	private static Word word(WordContainer c, String spell) {
		// Returns null when no word has that spelling, which the move and delete checks rely on.
		c.open();
		Word w = c.getWordBySpell(spell);
		c.close();
		return w;
	}

	/** Presses a view of the index popup, then lays the popup out as its window would. */
	private static void press(AlertDialog popup, View v, float y) {
		// Only ACTION_DOWN is sent, so the jump is expected on press; the 480 by 800 layout
		// afterwards makes getFirstVisiblePosition reflect the new scroll.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		layout(popup.getWindow().getDecorView(), 480, 800);
	}

	private static void layout(View v, int width, int height) {
		// EXACTLY specs fix the size whatever the content, so that wrapping and positions are
		// repeatable.
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
	}

	@Test
	public void showTabsAreKeptAndCheckingAWordMovesIt() {
		RadioGroup tabs = view.findViewById(R.id.rgShowTab);
		assertEquals(R.id.btnShowUnchecked, tabs.getCheckedRadioButtonId());
		assertEquals(12, count());
		touch(row(0).findViewById(R.id.checkBox1), MotionEvent.ACTION_UP, 0);
		assertEquals(11, count());
		assertEquals("book", spell(0));
		assertEquals("(11)", text(R.id.tvCount));
		assertTrue(word(con, "apple").checked);

		click(R.id.btnShowChecked);
		assertEquals(1, count());
		assertEquals("apple", spell(0));
		click(R.id.btnShowAll);
		assertEquals(12, count());

		// The new screen is built after the old one is destroyed, so the selected tab can only
		// come from state the screen saved.
		controller.pause().stop().destroy();
		view = Robolectric.buildActivity(MyFolderViewActivity.class).setup().get();
		assertEquals(R.id.btnShowAll, ((RadioGroup) view.findViewById(R.id.rgShowTab)).getCheckedRadioButtonId());
		assertEquals(12, count());
	}

	@Test
	public void keywordFiltersEveryTab() throws Exception {
		click(R.id.btnShowAll);
		((EditText) view.findViewById(R.id.edtKeyword)).setText("oo");
		waitForCount(3);
		assertEquals("book", spell(0));
		assertEquals("school", spell(2));
		click(R.id.btnShowUnchecked);
		waitForCount(3);
		click(R.id.btnCancel);
		waitForCount(12);
	}

	@Test
	public void addWordPutsItInTheFolder() {
		// The new word is expected as the last row (position 12), and the count label becomes
		// (13).
		click(R.id.btnAddWord);
		AlertDialog add = dialog();
		((EditText) add.findViewById(R.id.tfSpell)).setText("zebra");
		((EditText) add.findViewById(R.id.tfMean)).setText("얼룩말");
		ok();
		assertEquals(13, count());
		assertEquals("zebra", spell(12));
		assertEquals("얼룩말", word(con, "zebra").mean);
		assertEquals("(13)", text(R.id.tvCount));
	}

	@Test
	public void wordOptionsCopyMoveDeleteEditAndNotify() {
		WordContainer other = wcm.getWordContainerAt(1);
		row(0).findViewById(R.id.btn_word_option).performClick();
		assertEquals(5, dialog().getListView().getCount());
		pick(dialog(), MyFolderViewActivity.COPY);
		chooseFolder(1);
		assertEquals(12, count());
		assertNotNull(word(other, "apple"));

		row(1).findViewById(R.id.btn_word_option).performClick();
		pick(dialog(), MyFolderViewActivity.MOVE);
		chooseFolder(1);
		assertEquals(11, count());
		assertNull(word(con, "book"));
		assertNotNull(word(other, "book"));

		row(1).findViewById(R.id.btn_word_option).performClick();
		pick(dialog(), MyFolderViewActivity.DELETE);
		assertEquals(10, count());
		assertNull(word(con, "cat"));

		row(1).findViewById(R.id.btn_word_option).performClick();
		pick(dialog(), MyFolderViewActivity.EDIT);
		((EditText) dialog().findViewById(R.id.etMean)).setText("강아지");
		ok();
		assertEquals("강아지", word(con, "dog").mean);

		row(2).findViewById(R.id.btn_word_option).performClick();
		pick(dialog(), MyFolderViewActivity.NOTIFICATION);
		NotificationManager nm = (NotificationManager) view.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is expected to carry the spelling as its title and the meaning as its
		// text, and its tap intent opens RootActivity.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("friend", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("친구", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(RootActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void editModeSelectsThenCopiesMovesAndDeletes() {
		View editBar = view.findViewById(R.id.editBar);
		WordContainer other = wcm.getWordContainerAt(1);
		view.onBarEdit(null);
		assertEquals(View.VISIBLE, editBar.getVisibility());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.defaultBar).getVisibility());
		editBar.findViewById(R.id.btnDelete).performClick();
		assertEquals(view.getString(R.string.no_checked_words), ShadowToast.getTextOfLatestToast());

		row(0).findViewById(R.id.checkBox).performClick();
		row(1).findViewById(R.id.checkBox).performClick();
		assertEquals("2", text(R.id.tvAmount));
		click(R.id.btnCopy);
		chooseFolder(1);
		assertEquals(12, count());
		assertNotNull(word(other, "book"));

		row(2).findViewById(R.id.checkBox).performClick();
		click(R.id.btnMove);
		chooseFolder(1);
		assertEquals(11, count());
		assertNotNull(word(other, "cat"));

		row(0).findViewById(R.id.checkBox).performClick();
		click(R.id.btnDelete);
		ok();
		assertEquals(10, count());
		assertNull(word(con, "apple"));

		// checkBoxAll selects every remaining row, so the amount label reads 10.
		click(R.id.checkBoxAll);
		assertEquals("10", text(R.id.tvAmount));
		editBar.findViewById(R.id.btnCancel).performClick();
		assertEquals(View.INVISIBLE, editBar.getVisibility());
	}

	@Test
	public void exportWritesFilesClipboardAndEmail() throws Exception {
		java.io.File xls = sdFile("단어-초등학교.xls"), txt = sdFile("단어-초등학교.txt");
		for (int item = 0; item < 4; item++) {
			click(R.id.btnSave);
			pick(dialog(), item);
		}
		assertTrue(xls.length() > 0 && txt.length() > 0);
		assertTrue(clipboard().getText().toString().startsWith("apple//ˈæpəl//사과\r\n"));
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("만능사전 단어장 : 단어-초등학교", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		txt.delete();
		// A second run of item 0 needs OK on the dialog it opens before the export_ok toast
		// appears.
		click(R.id.btnSave);
		pick(dialog(), 0);
		ok();
		assertEquals(view.getString(R.string.export_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importAddsToThisFolderWithoutASecondEntry() throws Exception {
		DataUtils.saveExcel(wcm.getWordContainerAt(1), sdFile("middle.xls").getPath());
		try (FileOutputStream out = new FileOutputStream(sdFile("trip.txt"))) {
			// One two-field line and one three-field line, so both forms must parse.
			out.write("bus//버스\r\ntrain//treɪn//기차\r\n".getBytes(StandardCharsets.UTF_8));
		}
		int folders = wcm.getCount();
		click(R.id.btnImport);
		pick(dialog(), 1);
		pick(dialog(), 0);
		assertEquals(14, count());
		click(R.id.btnImport);
		pick(dialog(), 0);
		pick(dialog(), 0);
		assertEquals(19, count());
		assertEquals("(19)", text(R.id.tvCount));
		assertEquals("기차", word(con, "train").mean);
		assertEquals(folders, wcm.getCount());
		wcm.addWordContainer("Later");
		assertEquals("Later", wcm.getWordContainerAt(folders).title);

		int[] items = { 2, 3, 4 };
		Class<?>[] screens = { DaumWordBookActivity.class, StudyBankActivity.class, StudyBankActivity.class };
		// Items 2 to 4 start their screens with this folder's id as idx and with mode k - 1,
		// giving -1, 0 and 1.
		for (int k = 0; k < items.length; k++) {
			click(R.id.btnImport);
			pick(dialog(), items[k]);
			Intent i = started();
			assertEquals(screens[k].getName(), i.getComponent().getClassName());
			assertEquals(con.id, i.getLongExtra("idx", -1));
			assertEquals(k - 1, i.getIntExtra("mode", -1));
		}
	}

	@Test
	public void optionsSortCheckUncheckAndRemove() {
		con.addWord(new Word("ant", "개미"));
		view.onSettings(null);
		pick(dialog(), 1);
		assertEquals("ant", spell(12));
		view.onSettings(null);
		pick(dialog(), 0);
		assertEquals("ant", spell(0));

		view.onSettings(null);
		pick(dialog(), 2);
		assertEquals(0, count());
		view.onSettings(null);
		pick(dialog(), 3);
		assertEquals(13, count());

		touch(row(0).findViewById(R.id.checkBox1), MotionEvent.ACTION_UP, 0);
		view.onSettings(null);
		pick(dialog(), 4);
		assertNull(word(con, "ant"));
		con.addWord(new Word("cat", "고양이"));
		view.onSettings(null);
		pick(dialog(), 5);
		assertEquals(12, count());
	}

	@Test
	public void tappingAWordOpensItsCardAndTheWordView() {
		row(2).performClick();
		Intent card = started();
		assertEquals(FlashCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(2, card.getIntExtra("idx", -1));
		assertEquals(1, card.getIntExtra("chMode", -1));
		assertEquals("yes", card.getStringExtra("input"));

		assertEquals(View.VISIBLE, view.findViewById(R.id.wordConView).getVisibility());
		assertEquals("cat", text(R.id.tv_spell));
		assertEquals("고양이", text(R.id.tv_mean));
		touch(view.findViewById(R.id.btn_next), MotionEvent.ACTION_UP, 0);
		assertEquals("dog", text(R.id.tv_spell));
		touch(view.findViewById(R.id.btn_prev), MotionEvent.ACTION_UP, 0);
		assertEquals("cat", text(R.id.tv_spell));

		click(R.id.btn_embed_ek);
		RadioGroup embed = view.findViewById(R.id.rgDicEmbed);
		assertEquals(R.id.btn_embed_ek, embed.getCheckedRadioButtonId());
		// Saving an edited meaning switches the radio group from the embedded dictionary to
		// btn_my_word and stores the new meaning.
		click(R.id.btn_edit);
		((EditText) dialog().findViewById(R.id.etMean)).setText("새끼 고양이");
		ok();
		assertEquals(R.id.btn_my_word, embed.getCheckedRadioButtonId());
		assertEquals("새끼 고양이", text(R.id.tv_mean));
		assertEquals("새끼 고양이", word(con, "cat").mean);

		RadioGroup web = view.findViewById(R.id.rgDicWeb);
		// The first web button hides the embedded view and loads a URL that contains the spelling.
		web.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		WebView webView = view.findViewById(R.id.webView1);
		assertEquals(View.GONE, view.findViewById(R.id.embedDicView).getVisibility());
		assertNotNull(shadowOf(webView).getWebViewClient());
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("cat"));

		view.onBackPressed();
		assertEquals(View.VISIBLE, view.findViewById(R.id.wordListView).getVisibility());
	}

	@Test
	public void indexPopupJumpsByLetterAndOpensAWord() {
		view.onPopup(null);
		AlertDialog popup = dialog();
		FlowLayout letters = popup.findViewById(R.id.parallel);
		assertEquals(26, letters.getChildCount());
		layout(popup.getWindow().getDecorView(), 480, 800);
		assertTrue(letters.getChildAt(25).getTop() > letters.getChildAt(0).getTop());

		SectionedListView list = popup.findViewById(R.id.sectionedListView1);
		assertEquals("A", list.getAdapter().getItem(0).toString());
		assertEquals("apple", list.getAdapter().getItem(1).toString());
		press(popup, letters.getChildAt(2), 0);
		assertEquals(4, list.getFirstVisiblePosition());

		SideSelector side = popup.findViewById(R.id.side_selector);
		// Pressing at 7.5/26 of the padded height falls in the middle of the eighth slot, which is
		// H.
		press(popup, side, side.getPaddedHeight() * 7.5f / 26);
		assertEquals("H", list.getAdapter().getItem(list.getFirstVisiblePosition()).toString());

		// List position 3 is book, and the card receives idx 1, the word's index without headers.
		list.performItemClick(null, 3, 3);
		Intent card = started();
		assertEquals(FlashCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(1, card.getIntExtra("idx", -1));

		// 단어-토익1 (benefit, invoice, negotiate, schedule): each letter still lands on its header.
		wcm.setActiveWordContainer(wcm.getWordContainerAt(3));
		Robolectric.buildActivity(MyFolderViewActivity.class).setup().get().onPopup(null);
		popup = dialog();
		letters = popup.findViewById(R.id.parallel);
		list = popup.findViewById(R.id.sectionedListView1);
		side = popup.findViewById(R.id.side_selector);
		layout(popup.getWindow().getDecorView(), 480, 800);
		// In this folder, letter B (index 1), the side slot at 8.5/26 (the ninth, I) and letter
		// index 19 (T) are each expected to land on a header with that letter.
		press(popup, letters.getChildAt(1), 0);
		assertEquals("B", list.getAdapter().getItem(list.getFirstVisiblePosition()).toString());
		press(popup, side, side.getPaddedHeight() * 8.5f / 26);
		assertEquals("I", list.getAdapter().getItem(list.getFirstVisiblePosition()).toString());
		press(popup, letters.getChildAt(19), 0);
		assertEquals("T", list.getAdapter().getItem(list.getFirstVisiblePosition()).toString());
	}

	@Test
	public void studyPopupStartsTheChosenStudyAndReturnsToIt() {
		view.onStudy(null);
		assertEquals(4, dialog().getListView().getCount());
		pick(dialog(), 2);
		assertEquals(PairGameActivity.class.getName(), started().getComponent().getClassName());

		AlertDialog first = dialog();
		view.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("tag", "study"));
		assertTrue(dialog() != first && dialog().isShowing());
		pick(dialog(), 0);
		assertEquals(FlashCardActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void editDialogWithNoWordAddsOne() {
		// With a null word, the edit dialog is expected to add a word to the active folder rather
		// than change one.
		com.belvatix.manage.DialogUtils.showEditDialog(view, null, view);
		((EditText) dialog().findViewById(R.id.etWord)).setText("zebra");
		((EditText) dialog().findViewById(R.id.etMean)).setText("얼룩말");
		ok();
		assertEquals(13, count());
		assertEquals("얼룩말", word(con, "zebra").mean);
	}

	@Test
	public void editModeAfterAKeywordDeletesTheRowsShown() throws Exception {
		((EditText) view.findViewById(R.id.edtKeyword)).setText("oo");
		waitForCount(3);
		view.onBarEdit(null);
		row(0).findViewById(R.id.checkBox).performClick();
		click(R.id.btnDelete);
		ok();
		assertNull(word(con, "book"));
		assertNotNull(word(con, "apple"));
	}

	@Test
	public void wordViewSwipeMovesOneWordAndPrevAfterACheckGoesBack() {
		row(2).performClick();
		ShadowLooper.idleMainLooper();
		View phonetic = view.findViewById(R.id.tv_phonetic);
		int[] at = new int[2];
		phonetic.getLocationInWindow(at);
		// y is the vertical middle of the phonetic line in window coordinates, so both events hit
		// the word view.
		int y = at[1] + phonetic.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, y, 0));
		// A move from x = 250 to x = 50 is a leftward swipe, and it advances exactly one word,
		// from cat to dog.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, y, 0));
		assertEquals("dog", text(R.id.tv_spell));
		// After dog is checked, prev is still expected to return to cat.
		touch(view.findViewById(R.id.checkbox), MotionEvent.ACTION_UP, 0);
		touch(view.findViewById(R.id.btn_prev), MotionEvent.ACTION_UP, 0);
		assertEquals("cat", text(R.id.tv_spell));
	}

	@Test
	public void indexAdapterGivesAnEmptySectionNoRows() {
		Section empty = new Section(), b = new Section();
		b.setTitle("B");
		SectionedAdapter<String> adapter = new SectionedAdapter<String>() {
			public View getSectionView(Section section, View convertView, ViewGroup parent) {
				TextView tv = new TextView(view);
				tv.setText(section.getTitle());
				return tv;
			}

			public View getItemView(Section section, String value, View convertView, ViewGroup parent) {
				return null;
			}
		};
		adapter.addSection(empty, new java.util.ArrayList<String>());
		adapter.addSection(b, java.util.Arrays.asList("bus"));
		assertEquals(2, adapter.getCount());
		assertEquals(b, adapter.getItem(0));
		assertEquals("B", ((TextView) adapter.getView(0, null, null)).getText().toString());
	}

	@Test
	public void randomWordsFromAllWordsNeedNoCheckedWord() {
		con.open();
		con.setCheckAll(false);
		java.util.List<Word> words = con.getRandomWords(5, false);
		con.close();
		assertEquals(5, words.size());
		assertEquals(5, words.stream().mapToLong(w -> w.id).distinct().count());
	}
}
