/*
 * Plays the spelling game on the folder that StudyFolder opens, and checks lives, checked state
 * and how the game ends. The helpers read the game only through its views. shown maps the
 * displayed meaning back to a word in the folder, press clicks on-screen keys found by their
 * label, and lives counts the visible icons in the life bar. A finished word blinks on another
 * thread, so waitForNextWord polls with sleeps and looper drains until the meaning changes or the
 * game finishes. The last test measures a SpellingView alone and checks that its drawing stays
 * inside the measured height.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.wordBook.controls.SpellingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpellingGameTest {
	static String mean(SpellingGameActivity game) {
		return ((TextView) game.findViewById(R.id.tvMean)).getText().toString();
	}

	/** The word whose meaning the game shows. */
	static Word shown(SpellingGameActivity game, WordContainer con) {
		// Scans the folder in alphabetical order and takes the first word whose meaning matches.
		// An unmatched meaning fails the test with that meaning as the message.
		for (int i = 0; i < con.getCount(); i++) {
			Word w = con.getWordAt(i, IWordContainer.SortMode.Alphabet);
			if (w.mean.equals(mean(game)))
				return w;
		}
		throw new AssertionError(mean(game));
	}

	/**
	 * Depth-first search of the view tree for the first TextView whose text equals label; returns
	 * null if there is none.
	 */
	static View find(View v, String label) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	static void press(SpellingGameActivity game, String letters) {
		for (char ch : letters.toCharArray()) {
			View k = find(game.findViewById(R.id.virtualKeyboard), String.valueOf(ch));
			// Hidden keys are skipped rather than clicked. A letter with no key at all makes find
			// return null, so this line throws a NullPointerException.
			if (k.getVisibility() == View.VISIBLE)
				k.performClick();
		}
	}

	/** The finished word blinks for a second on its own thread before the next word comes. */
	static void waitForNextWord(SpellingGameActivity game, String mean) throws InterruptedException {
		// Up to 40 turns of 50 ms, two seconds in all, which covers the one-second blink. The loop
		// also stops once the game is finishing after the last word.
		for (int i = 0; i < 40 && mean.equals(mean(game)) && !game.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	static int lives(SpellingGameActivity game) {
		ViewGroup bar = game.findViewById(R.id.lifeBar);
		int n = 0;
		// Each visible child counts as one life.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i).getVisibility() == View.VISIBLE)
				n++;
		return n;
	}

	@Test
	public void spellingEachWordChecksItUntilNoWordIsLeft() throws Exception {
		WordContainer con = StudyFolder.open();
		SpellingGameActivity game = StudyFolder.start(SpellingGameActivity.class);
		assertEquals(7, lives(game));
		// The folder starts with twelve unchecked words. After each correct word the counter shows
		// how many remain, from 11 down to 0.
		for (int n = 11; n >= 0; n--) {
			Word w = shown(game, con);
			press(game, w.spell);
			assertTrue(con.getWordBySpell(w.spell).checked);
			assertEquals("(" + n + ")", ((TextView) game.findViewById(R.id.tvCount)).getText().toString());
			waitForNextWord(game, w.mean);
		}
		// With every word checked, the game closes and shows the no-words toast.
		assertTrue(game.isFinishing());
		assertEquals(game.getString(R.string.no_words_for_study), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sevenWrongLettersUncoverTheWordWhichIsThenNotChecked() throws Exception {
		WordContainer con = StudyFolder.open();
		SpellingGameActivity game = StudyFolder.start(SpellingGameActivity.class);
		Word w = shown(game, con);
		StringBuilder wrong = new StringBuilder();
		// Collects the first seven letters, from a upward, that the word does not contain.
		for (char ch = 'a'; wrong.length() < 7; ch++)
			if (w.spell.indexOf(ch) < 0)
				wrong.append(ch);
		// Six misses out of the starting seven leave one life, and the seventh leaves none.
		press(game, wrong.substring(0, 6));
		assertEquals(1, lives(game));
		press(game, wrong.substring(6));
		assertEquals(0, lives(game));
		// Once the last life is lost, only the word's own letters remain visible on the keyboard.
		for (char ch = 'a'; ch <= 'z'; ch++)
			assertEquals(w.spell.indexOf(ch) >= 0, find(game.findViewById(R.id.virtualKeyboard), "" + ch).getVisibility() == View.VISIBLE);
		// A word finished after losing every life is not checked. The next word brings back all
		// seven lives, and all twelve words are still unchecked.
		press(game, w.spell);
		assertFalse(con.getWordBySpell(w.spell).checked);
		waitForNextWord(game, w.mean);
		assertEquals(7, lives(game));
		assertEquals(12, con.getUncheckedCount());
	}

	@Test
	public void turningAutoCheckOffLeavesSpelledWordsUnchecked() throws Exception {
		WordContainer con = StudyFolder.open();
		SpellingGameActivity game = StudyFolder.start(SpellingGameActivity.class);
		// onSettings opens the settings dialog; the switch with tag 2 in row 2 controls
		// auto-check.
		game.onSettings(null);
		ShadowLooper.idleMainLooper();
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		((SwitchCompat) StudyFolder.row(rows, 2).findViewWithTag(2)).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("spellGameAutoCheck", true));
		Word w = shown(game, con);
		press(game, w.spell);
		// With auto-check off, a correctly spelled word leaves all twelve words unchecked.
		assertEquals(12, con.getUncheckedCount());
		waitForNextWord(game, w.mean);
	}

	@Test
	public void nextAfterLosingEveryLifeStartsAWordThatCostsLivesAgain() throws Exception {
		WordContainer con = StudyFolder.open();
		SpellingGameActivity game = StudyFolder.start(SpellingGameActivity.class);
		// The first round loses all seven lives. Then onNextGame starts a fresh word, and a single
		// miss must cost one life from a full bar, leaving 6.
		for (int lose : new int[] { 7, 1 }) {
			game.onNextGame(null);
			Word w = shown(game, con);
			StringBuilder wrong = new StringBuilder();
			for (char ch = 'a'; wrong.length() < lose; ch++)
				if (w.spell.indexOf(ch) < 0)
					wrong.append(ch);
			press(game, wrong.toString());
		}
		assertEquals(6, lives(game));
	}

	@Test
	public void aLongWordIsDrawnWithinTheHeightItMeasures() {
		SpellingView view = new SpellingView(RuntimeEnvironment.getApplication());
		// A 28-letter word at a fixed 400-pixel width; its height comes from measuring with an
		// UNSPECIFIED height.
		view.setWord(new Word("abcdefghijklmnopqrstuvwxyzab", "28 letters"));
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, 400, view.getMeasuredHeight());
		Canvas canvas = new Canvas();
		view.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		// Drawn line index 27 must start above the measured height, so the view measured enough
		// room for what it draws.
		assertTrue(drawn.getDrawnLine(27).startY < view.getMeasuredHeight());
	}
}
