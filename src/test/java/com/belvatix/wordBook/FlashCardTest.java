/*
 * Robolectric tests that drive FlashCardActivity over the folder StudyFolder opens (twelve words,
 * "apple" first and "water" last by spelling) through taps, swipes and dialog buttons. They check
 * the shown card, the folder's checked words and the preferences each control writes.
 * ShadowLooper.idleMainLooper runs work the activity posted to the main thread before each
 * assertion that needs it. The last test draws a SwitchControl into a recording canvas.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatix.wordBook.controls.SwitchControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FlashCardTest {
	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void checkingEachCardRunsTheFolderToCompleted() throws Exception {
		WordContainer con = StudyFolder.open();
		FlashCardActivity fc = StudyFolder.start(FlashCardActivity.class);
		assertEquals("apple", text(fc, R.id.tvWord));
		// The count label shows the number of unchecked words in parentheses: twelve before
		// anything is checked.
		assertEquals("(12)", text(fc, R.id.tvCount));
		// Each check marks the current card and steps on, so twelve taps check all twelve words,
		// ending with "water".
		for (int i = 0; i < 12; i++)
			StudyFolder.tap(fc.findViewById(R.id.checkBoxWord));
		assertEquals(0, con.getUncheckedCount());
		assertTrue(con.getWordBySpell("water").checked);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.completed), StudyFolder.alertMessage());
	}

	@Test
	public void tappedWordOpensThereAndSwipesStepFlipAndChangeTheScreen() throws Exception {
		WordContainer con = StudyFolder.open();
		con.addWord(new Word("ant", "개미")); // its row id comes last, its spelling first
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FlashCardActivity.class);
		// The start card is given as an index in spelling order, so after adding "ant" "house"
		// sits one place later than before.
		i.putExtra("idx", con.getIndexOf(con.getWordBySpell("house"), IWordContainer.SortMode.Alphabet));
		i.putExtra("chMode", 1);
		i.putExtra("input", "yes");
		FlashCardActivity fc = StudyFolder.start(i);
		View card = fc.findViewById(R.id.cardView);
		assertEquals("house", text(fc, R.id.tvWord));
		// The meaning stays empty until the card is tapped.
		assertEquals("", text(fc, R.id.tvMean));
		assertEquals(Activity.RESULT_OK, shadowOf(fc).getResultCode());

		StudyFolder.tap(card);
		assertEquals("집, 주택", text(fc, R.id.tvMean));
		// A left swipe (negative x) steps forward and a right swipe steps back.
		StudyFolder.swipe(card, -100, 0);
		assertEquals("moon", text(fc, R.id.tvWord));
		StudyFolder.swipe(card, 100, 0);
		assertEquals("house", text(fc, R.id.tvWord));
		StudyFolder.tap(fc.findViewById(R.id.checkBoxRandom));
		assertEquals(View.GONE, fc.findViewById(R.id.btnNext).getVisibility());
		// The read defaults to true, so false proves a value was written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(fc).getBoolean("flashCardCheckRandom", true));
		StudyFolder.swipe(card, -100, 0);
		assertFalse(con.getWordBySpell(text(fc, R.id.tvWord)).checked);
		// In order again, Next goes on from the random card to the word after it by spelling.
		int at = con.getIndexOf(con.getWordBySpell(text(fc, R.id.tvWord)), IWordContainer.SortMode.Alphabet);
		StudyFolder.tap(fc.findViewById(R.id.checkBoxRandom));
		StudyFolder.tap(fc.findViewById(R.id.btnNext));
		// Going on from the last word by spelling gives the empty card, so the expected text is ""
		// when at is the last index.
		assertEquals(at + 1 < con.getCount() ? con.getWordAt(at + 1, IWordContainer.SortMode.Alphabet).spell : "",
				text(fc, R.id.tvWord));
		// An upward swipe switches to the second screen and stores its index, 1.
		StudyFolder.swipe(card, 0, -100);
		assertEquals(fc.getString(R.string.screen2), text(fc, R.id.tvScreen));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(fc).getInt("flashCardScreen", 0));
	}

	@Test
	public void steppingInOrderSkipsCheckedCardsUpToTheLastWord() throws Exception {
		WordContainer con = StudyFolder.open();
		// Checking the first eleven by spelling leaves only "water", so the activity opens on it
		// and one check completes the folder.
		for (int i = 0; i < 11; i++)
			con.setChecked(con.getWordAt(i, IWordContainer.SortMode.Alphabet), true);
		FlashCardActivity fc = StudyFolder.start(FlashCardActivity.class);
		assertEquals("water", text(fc, R.id.tvWord));
		StudyFolder.tap(fc.findViewById(R.id.checkBoxWord));
		assertEquals(fc.getString(R.string.completed), StudyFolder.alertMessage());
	}

	@Test
	public void editedCardIsWrittenToTheFolder() throws Exception {
		WordContainer con = StudyFolder.open();
		FlashCardActivity fc = StudyFolder.start(FlashCardActivity.class);
		StudyFolder.tap(fc.findViewById(R.id.btnEditCard));
		// The edit dialog opens filled with the current card's word.
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("apple", ((EditText) dlg.findViewById(R.id.etWord)).getText().toString());
		((EditText) dlg.findViewById(R.id.etMean)).setText("사과, 능금");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The save is posted, so the looper must run before the folder is read.
		ShadowLooper.idleMainLooper();
		assertEquals("사과, 능금", con.getWordBySpell("apple").mean);
		StudyFolder.tap(fc.findViewById(R.id.cardView));
		assertEquals("사과, 능금", text(fc, R.id.tvMean));
	}

	@Test
	public void favouriteGoesToTheHistoryAndTheWebDictionaryGetsTheWord() throws Exception {
		StudyFolder.open();
		FlashCardActivity fc = StudyFolder.start(FlashCardActivity.class);
		// The favourite asks for confirmation first; only the positive button adds the word.
		fc.findViewById(R.id.btnAddFavor).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(WordManager.instance().getHistoryList().getWordBySpell("apple").checked);

		fc.findViewById(R.id.btnWebDic).performClick();
		// The web dictionary starts WebActivity with the shown word as its query extra.
		Intent web = shadowOf(fc).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("apple", web.getStringExtra("query"));
	}

	@Test
	public void settingsRowsSetTheFontSizeRepeatCountAndCheckPosition() throws Exception {
		StudyFolder.open();
		FlashCardActivity fc = StudyFolder.start(FlashCardActivity.class);
		fc.onSettings(null);
		ShadowLooper.idleMainLooper();
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The settings dialog lists seven rows.
		assertEquals(7, rows.getAdapter().getCount());

		// Row 5 opens the font size choice, where entry 3 is both labelled as the default, 28, and
		// checked.
		StudyFolder.row(rows, 5).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = sizes.getListView();
		assertEquals("28 (default)", ((TextView) list.getChildAt(3)).getText().toString());
		assertTrue(list.isItemChecked(3));
		// Choosing entry 1 closes the dialog and applies 36.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowLooper.idleMainLooper();
		assertFalse(sizes.isShowing());
		assertEquals(36, PreferenceManager.getDefaultSharedPreferences(fc).getInt("flashCardFontSizeTop", 0));
		// Dividing by density gives back 36, so the size is applied in density-scaled units.
		assertEquals(36f, ((TextView) fc.findViewById(R.id.tvWord)).getTextSize() / fc.getResources().getDisplayMetrics().density, 0.01);

		// The second child of row 2 is the control that raises the repeat count from 1 to 2.
		View repeat = ((ViewGroup) StudyFolder.row(rows, 2)).getChildAt(1);
		StudyFolder.tap(repeat);
		assertEquals("2", text(fc, R.id.tvRepeatCount));
		// The view tagged with Integer 1 in row 1 moves the check box to the parent's right edge.
		StudyFolder.row(rows, 1).findViewWithTag(1).performClick();
		RelativeLayout.LayoutParams check = (RelativeLayout.LayoutParams) fc.findViewById(R.id.checkBoxWord).getLayoutParams();
		assertTrue(check.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(fc).getInt("flashCardReplayCount", 0));
	}

	@Test
	public void autoPlaySaysTheWordRepeatCountTimesThenMovesOn() throws Exception {
		StudyFolder.open();
		// Written before the activity starts, so it reads sound on and two repeats from its first
		// card.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("flashCardCheckSound", true).putInt("flashCardReplayCount", 2).commit();
		FlashCardActivity fc = StudyFolder.start(FlashCardActivity.class);
		StudyFolder.tap(fc.findViewById(R.id.checkBoxAutoPlay));
		// The timer ticks every 100 ms: idling far more often runs each tick's advance before the next.
		for (int i = 0; i < 600 && !"cat".equals(text(fc, R.id.tvWord)); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Up to 600 rounds of 10 ms allow about six seconds for three cards to be reached.
		assertEquals("cat", text(fc, R.id.tvWord));
		// Each word is said twice before the card moves on, and "cat" is said once it shows.
		assertEquals(java.util.Arrays.asList("apple", "apple", "book", "book", "cat"), StudyFolder.spoken().subList(0, 5));
		// A second tap switches auto play back off before the test ends.
		StudyFolder.tap(fc.findViewById(R.id.checkBoxAutoPlay));
	}

	@Test
	public void pastTheFirstCardALateSoundAndTheFavouriteButtonLeaveTheEmptyCard() throws Exception {
		StudyFolder.open();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("flashCardCheckSound", true).putInt("flashCardReplayCount", 2).commit();
		FlashCardActivity fc = StudyFolder.start(FlashCardActivity.class);
		// Next then Prev returns to the first card, and a further Prev goes past it.
		fc.onNext(null);
		fc.onPrev(null);
		fc.onPrev(null); // past the first card while "apple" is still being said
		ShadowLooper.idleMainLooper();
		// Past the first card the empty card is shown, even though a sound of "apple" arrives
		// late.
		assertEquals("", text(fc, R.id.tvWord));
		fc.findViewById(R.id.btnAddFavor).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming a favourite on the empty card adds nothing to the history.
		assertEquals(0, WordManager.instance().getHistoryList().getCount());
	}

	@Test
	public void theSwitchDrawsItsTitlesAsFilledText() {
		SwitchControl sw = new SwitchControl(RuntimeEnvironment.getApplication());
		// Laid out at 160 × 60 so the control has a size to draw into.
		sw.layout(0, 0, 160, 60);
		Canvas canvas = new Canvas();
		sw.draw(canvas);
		// The legacy canvas shadow records each drawText call along with its Paint.
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		// Only the first recorded text is checked, and its paint must be FILL, not STROKE.
		assertEquals(Paint.Style.FILL, drawn.getDrawnTextEvent(0).paint.getStyle());
	}
}
