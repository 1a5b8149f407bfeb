/*
 * Plays the pair-matching game under Robolectric against the folder that StudyFolder opens,
 * tapping left word buttons and right meaning buttons. The checks cover button visibility, the
 * words' checked flags and the stored preferences. left and shown read the left panel's seven
 * slots. meaningOf finds a word's partner by looking up the meaning through the container, so a
 * test can match pairs wherever the game placed them on the right. The settings tests open the
 * game's settings dialog and act on its rows before or instead of playing.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PairGameTest {
	/**
	 * Row i of the left panel, cast to Button so callers can click it and read its spelling.
	 */
	static Button left(PairGameActivity game, int i) {
		return (Button) ((ViewGroup) game.findViewById(R.id.leftpanel)).getChildAt(i);
	}

	/** The right-hand button that holds the meaning of the word on left row i. */
	static Button meaningOf(PairGameActivity game, WordContainer con, int i) {
		// The meaning comes from the container by the left button's text, so this only works while
		// that button shows a spelling con holds.
		String mean = con.getWordBySpell(left(game, i).getText().toString()).mean;
		ViewGroup right = game.findViewById(R.id.rightpanel);
		// Invisible slots are skipped, so a button already matched and hidden is never returned
		// even when its text equals the meaning.
		for (int j = 0; j < 7; j++) {
			Button b = (Button) right.getChildAt(j);
			if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(mean))
				return b;
		}
		// Fails the test with the missing meaning as message when no visible right button carries
		// it.
		throw new AssertionError(mean);
	}

	/**
	 * Counts visible left buttons, which is the number of words still open in the current round.
	 */
	static int shown(PairGameActivity game) {
		int n = 0;
		for (int i = 0; i < 7; i++)
			if (left(game, i).getVisibility() == View.VISIBLE)
				n++;
		return n;
	}

	@Test
	public void matchingEveryPairChecksTheWordsOverTwoRoundsUpToCompleted() throws Exception {
		WordContainer con = StudyFolder.open();
		PairGameActivity game = StudyFolder.start(PairGameActivity.class);
		// The folder's twelve unchecked words come as a round of seven and then a round of five; 7
		// + 5 = 12 is why the unchecked count reaches 0 afterwards.
		for (int round : new int[] { 7, 5 }) {
			assertEquals(round, shown(game));
			for (int i = round - 1; i >= 0; i--) {
				Button word = left(game, i);
				Button mean = meaningOf(game, con, i);
				String spell = word.getText().toString();
				word.performClick();
				mean.performClick();
				// Runs the work the click posted to the main looper, so the match's effects are in
				// place before the asserts.
				ShadowLooper.idleMainLooper();
				// The match at row 0 closes the round, so the hidden state is only asserted for
				// the earlier matches.
				if (i > 0) {
					assertEquals(View.INVISIBLE, word.getVisibility());
					assertEquals(View.INVISIBLE, mean.getVisibility());
				}
				assertTrue(con.getWordBySpell(spell).checked);
			}
		}
		assertEquals(0, con.getUncheckedCount());
		assertEquals(game.getString(R.string.completed), StudyFolder.alertMessage());
	}

	@Test
	public void aWrongPairIsUndoneAndItsWordIsNotChecked() throws Exception {
		WordContainer con = StudyFolder.open();
		PairGameActivity game = StudyFolder.start(PairGameActivity.class);
		// Both meaning buttons are found before any click, so other is a known wrong partner for
		// word.
		Button word = left(game, 0), mean = meaningOf(game, con, 0), other = meaningOf(game, con, 1);
		word.performClick();
		// A second left tap moves the selection, so the first word must lose it.
		left(game, 1).performClick();
		assertFalse(word.isSelected());
		word.performClick();
		// A wrong meaning leaves the word on screen and clears its selection.
		other.performClick();
		assertEquals(View.VISIBLE, word.getVisibility());
		assertFalse(word.isSelected());
		// Meaning first and word second still counts as a match and hides the word.
		mean.performClick();
		word.performClick();
		assertEquals(View.INVISIBLE, word.getVisibility());
		// After the wrong try the matched word stays unchecked, so all twelve words remain
		// unchecked.
		assertFalse(con.getWordBySpell(word.getText().toString()).checked);
		assertEquals(12, con.getUncheckedCount());
		// The matched word's spelling is the last text StudyFolder recorded as spoken.
		assertEquals(word.getText().toString(), StudyFolder.spoken().get(StudyFolder.spoken().size() - 1));
	}

	@Test
	public void turningAutoCheckOffLeavesMatchedWordsUnchecked() throws Exception {
		WordContainer con = StudyFolder.open();
		PairGameActivity game = StudyFolder.start(PairGameActivity.class);
		// onSettings takes a View but is called with null; idling lets the dialog show before its
		// list is read.
		game.onSettings(null);
		ShadowLooper.idleMainLooper();
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		((SwitchCompat) StudyFolder.row(rows, 2).findViewWithTag(2)).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("pairGameAutoCheck", true));
		Button mean = meaningOf(game, con, 0);
		left(game, 0).performClick();
		mean.performClick();
		assertEquals(View.INVISIBLE, mean.getVisibility());
		// With auto check off the pair still hides, but none of the twelve words is checked.
		assertEquals(12, con.getUncheckedCount());
	}

	@Test
	public void theEffectVolumeSliderIsStoredForTheNextGame() throws Exception {
		StudyFolder.open();
		PairGameActivity game = StudyFolder.start(PairGameActivity.class);
		game.onSettings(null);
		ShadowLooper.idleMainLooper();
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The effect slider is the second child of row 1's cell.
		SeekBar effect = (SeekBar) ((ViewGroup) StudyFolder.row(rows, 1).findViewById(R.id.cell)).getChildAt(1);
		effect.setProgress(35);
		// The stop-tracking callback is what saves the value, so the test fires it by hand after
		// setProgress; progress 35 is stored as 0.35.
		shadowOf(effect).getOnSeekBarChangeListener().onStopTrackingTouch(effect);
		assertEquals(0.35f, PreferenceManager.getDefaultSharedPreferences(game).getFloat("effectVolume", 1), 0.001f);
	}
}
