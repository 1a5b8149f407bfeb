/*
 * Plays the plain quiz under Robolectric against the folder StudyFolder opens and checks the
 * words' checked flags, the marks on options and the settings. question reads the question text,
 * and option builds a row from the adapter. answer finds the right option by matching the question
 * against either side of each option's Word, and QuizContestTest reuses it. pick clicks an option
 * through the list. next waits the 300 ms the quiz takes to bring up the following question.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	static String question(Activity quiz) {
		return ((TextView) quiz.findViewById(R.id.tvQuestion)).getText().toString();
	}

	static View option(Activity quiz, int i) {
		ListView options = quiz.findViewById(R.id.lvOption);
		// Each call builds a new row view from the adapter, so marks read from it show the
		// adapter's state at that moment.
		return options.getAdapter().getView(i, null, options);
	}

	static String optionText(Activity quiz, int i) {
		return ((TextView) option(quiz, i).findViewById(R.id.tvTitle)).getText().toString();
	}

	/** The option that answers the question: the other side of the question's word. */
	static int answer(Activity quiz, WordContainer con) {
		ListView options = quiz.findViewById(R.id.lvOption);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			Word w = (Word) options.getAdapter().getItem(i);
			// Matching either the spelling or the meaning makes this work whether the question
			// shows the spelling or, after the settings switch, the meaning.
			if (w.spell.equals(question(quiz)) || w.mean.equals(question(quiz)))
				return i;
		}
		// Fails with the question text when no option answers it.
		throw new AssertionError(question(quiz));
	}

	static void pick(Activity quiz, int i) {
		ListView options = quiz.findViewById(R.id.lvOption);
		// A list item click with a null view and position and id both i, then posted work is run.
		options.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
	}

	static void next() {
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	@Test
	public void rightAnswersCheckEachWordUpToCompleted() throws Exception {
		WordContainer con = StudyFolder.open();
		QuizActivity quiz = StudyFolder.start(QuizActivity.class);
		// Each question offers four options.
		assertEquals(4, ((ListView) quiz.findViewById(R.id.lvOption)).getAdapter().getCount());
		for (int n = 12; n > 0; n--) {
			Word w = con.getWordBySpell(question(quiz));
			int right = answer(quiz, con);
			// By default the question is the spelling and the right option shows the meaning.
			assertEquals(w.mean, optionText(quiz, right));
			pick(quiz, right);
			assertEquals(View.VISIBLE, quiz.findViewById(R.id.ivCorrect).getVisibility());
			assertTrue(con.getWordBySpell(w.spell).checked);
			// The count in parentheses is the number still unchecked: with n = 12 the first right
			// answer shows "(11)".
			assertEquals("(" + (n - 1) + ")", ((TextView) quiz.findViewById(R.id.tvCount)).getText().toString());
			next();
		}
		assertEquals(0, con.getUncheckedCount());
		assertEquals(quiz.getString(R.string.completed), StudyFolder.alertMessage());

		// With no word left to study, a new quiz only says so and closes.
		ShadowDialog.getLatestDialog().dismiss();
		QuizActivity again = StudyFolder.start(QuizActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(quiz.getString(R.string.no_words_for_study), ShadowToast.getTextOfLatestToast());
		assertNull(StudyFolder.alertMessage());
	}

	@Test
	public void aWrongFirstAnswerIsMarkedAndLeavesTheWordUnchecked() throws Exception {
		WordContainer con = StudyFolder.open();
		QuizActivity quiz = StudyFolder.start(QuizActivity.class);
		String first = question(quiz);
		int right = answer(quiz, con);
		// One past the right index, wrapped over four, is always another option; right 3 gives 0.
		int wrong = (right + 1) % 4;
		pick(quiz, wrong);
		// Only the wrongly picked row shows its mark.
		assertEquals(View.VISIBLE, option(quiz, wrong).findViewById(R.id.ivMark).getVisibility());
		assertEquals(View.INVISIBLE, option(quiz, right).findViewById(R.id.ivMark).getVisibility());
		// Picking the right option after a wrong one neither shows the correct sign nor checks the
		// word.
		pick(quiz, right);
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.ivCorrect).getVisibility());
		assertFalse(con.getWordBySpell(first).checked);
		next();
		String second = question(quiz);
		// The checkbox checks the current question's word by hand, leaving eleven unchecked.
		StudyFolder.tap(quiz.findViewById(R.id.checkBox));
		assertTrue(con.getWordBySpell(second).checked);
		assertEquals(11, con.getUncheckedCount());
	}

	@Test
	public void settingsAskInKoreanAndStopTheAutoCheck() throws Exception {
		WordContainer con = StudyFolder.open();
		QuizActivity quiz = StudyFolder.start(QuizActivity.class);
		String spell = question(quiz);
		quiz.onSettings(null);
		ShadowLooper.idleMainLooper();
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		((SwitchCompat) StudyFolder.row(rows, 2).findViewWithTag(2)).performClick();
		((SwitchCompat) StudyFolder.row(rows, 3).findViewWithTag(3)).performClick();
		// With the row 2 and row 3 switches both flipped, the question shown at once is the same
		// word's meaning.
		assertEquals(con.getWordBySpell(spell).mean, question(quiz));
		// Row 5 opens the list of font sizes, where item 5 reads "20 (default)" and item 6 chooses
		// 16.
		StudyFolder.row(rows, 5).performClick();
		ShadowLooper.idleMainLooper();
		ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("20 (default)", ((TextView) sizes.getChildAt(5)).getText().toString());
		sizes.performItemClick(sizes.getChildAt(6), 6, 6);
		TextView first = option(quiz, 0).findViewById(R.id.tvTitle);
		// getTextSize is in pixels, so dividing out the screen density gives back the chosen 16.
		assertEquals(16f, first.getTextSize() / quiz.getResources().getDisplayMetrics().density, 0.01);
		int right = answer(quiz, con);
		// With the question showing the meaning, the right option now shows the spelling.
		assertEquals(spell, optionText(quiz, right));
		pick(quiz, right);
		// With the auto check off, even a right first answer leaves the word unchecked.
		assertFalse(con.getWordBySpell(spell).checked);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(quiz).getBoolean("questionIsSpell", true));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(quiz).getBoolean("quizAutoCheck", true));
		assertEquals(16, PreferenceManager.getDefaultSharedPreferences(quiz).getInt("quizFontSizeBottom", 0));
	}
}
