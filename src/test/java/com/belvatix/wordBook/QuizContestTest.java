/*
 * Plays the timed quiz contest under Robolectric, reusing QuizTest.answer to find the right option
 * for the question on screen. Score, best score and countdown are read back as text through
 * text(). The best score is persisted under "best_score_g0" through PrefUtils, so one test seeds
 * it before the activity starts. The timing tests advance the main looper by fixed spans: 300 ms
 * brings up the next question, and whole seconds drive the countdown. The sign-in test checks that
 * with no connected client nothing is started.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.manage.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuizContestTest {
	/** A contest row takes its own taps. */
	static void pick(QuizContestActivity contest, int i) {
		ListView options = contest.findViewById(R.id.lvOption);
		// A fresh row view is built from the adapter with no convert view and clicked directly,
		// then posted work is run.
		options.getAdapter().getView(i, null, options).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String text(QuizContestActivity contest, int id) {
		return ((TextView) contest.findViewById(id)).getText().toString();
	}

	@Test
	public void rightAnswersScoreCheckTheWordsAndKeepTheBestUpToCompleted() throws Exception {
		WordContainer con = StudyFolder.open();
		QuizContestActivity contest = StudyFolder.start(QuizContestActivity.class);
		// With no saved best score the contest shows "0".
		assertEquals("0", text(contest, R.id.tvBest));
		// Each right answer raises the score by one: the nth pick shows "n", and after twelve
		// picks every word is checked.
		for (int n = 1; n <= 12; n++) {
			pick(contest, QuizTest.answer(contest, con));
			assertEquals("" + n, text(contest, R.id.tvScore));
			// Waits the 300 ms the contest takes to move to the next question, so the next
			// answer() reads the new one.
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		}
		assertEquals(0, con.getUncheckedCount());
		assertEquals("12", text(contest, R.id.tvBest));
		// The best of 12 is both shown and stored under the same key the next test seeds.
		assertEquals(12, PrefUtils.loadIntPref(contest, "best_score_g0"));
		assertEquals(contest.getString(R.string.completed), StudyFolder.alertMessage());

		// Dismissing the completed alert lets the null check below tell that the second start
		// raises no new alert.
		ShadowDialog.getLatestDialog().dismiss();
		QuizContestActivity again = StudyFolder.start(QuizContestActivity.class);
		// With no unchecked words left, a new contest finishes at once and only shows the no-words
		// toast.
		assertTrue(again.isFinishing());
		assertEquals(contest.getString(R.string.no_words_for_study), ShadowToast.getTextOfLatestToast());
		assertNull(StudyFolder.alertMessage());
	}

	@Test
	public void aWrongAnswerEndsTheGameAndRetryStartsAgainFromZero() throws Exception {
		WordContainer con = StudyFolder.open();
		// Seeded before the activity starts, so it reads 3 as the best score.
		PrefUtils.saveIntPref(RuntimeEnvironment.getApplication(), "best_score_g0", 3);
		QuizContestActivity contest = StudyFolder.start(QuizContestActivity.class);
		assertEquals("3", text(contest, R.id.tvBest));
		pick(contest, QuizTest.answer(contest, con));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// One past the right index, wrapped over the four options, is always a wrong option; right
		// 3 gives 0.
		pick(contest, (QuizTest.answer(contest, con) + 1) % 4);
		AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
		// The game-over message carries the count 1, the one right answer before the wrong one.
		assertTrue(((TextView) over.findViewById(android.R.id.message)).getText().toString().contains("맞춘갯수 : 1"));
		// The negative button is retry: the score goes back to "0" and the best stays "3" since 1
		// < 3.
		over.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals("0", text(contest, R.id.tvScore));
		assertEquals("3", text(contest, R.id.tvBest));
		// The word answered right before the loss stays checked, so eleven of twelve remain
		// unchecked.
		assertEquals(11, con.getUncheckedCount());
	}

	@Test
	public void afterTheFirstRightAnswerTheCountdownEndsTheGame() throws Exception {
		WordContainer con = StudyFolder.open();
		QuizContestActivity contest = StudyFolder.start(QuizContestActivity.class);
		pick(contest, QuizTest.answer(contest, con));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// The countdown starts after the first right answer; four more seconds bring it to "1"
		// with no dialog yet.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals("1", text(contest, R.id.tvCountDown));
		assertNull(ShadowDialog.getLatestDialog());
		// One more second takes the countdown to "0", and the game-over dialog shows.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("0", text(contest, R.id.tvCountDown));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void signInReportsFailureAndNothingIsSentToPlayGames() throws Exception {
		StudyFolder.open();
		QuizContestActivity contest = StudyFolder.start(QuizContestActivity.class);
		// In the test environment sign-in does not connect, so the sign-in button stays and
		// sign-out stays gone.
		contest.findViewById(R.id.sign_in_button).performClick();
		assertEquals(View.VISIBLE, contest.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals(View.GONE, contest.findViewById(R.id.sign_out_button).getVisibility());
		assertFalse(contest.getApiClient().isConnected());
		contest.findViewById(R.id.sign_in_button).performClick();
		// onRanking without a connected client starts no activity.
		contest.onRanking(null);
		assertNull(shadowOf(contest).getNextStartedActivity());
		contest.findViewById(R.id.sign_out_button).performClick();
		assertEquals(View.VISIBLE, contest.findViewById(R.id.sign_in_button).getVisibility());
	}

	@Test
	public void nextAfterTheFirstRightAnswerLeavesOneCountdown() throws Exception {
		WordContainer con = StudyFolder.open();
		QuizContestActivity contest = StudyFolder.start(QuizContestActivity.class);
		pick(contest, QuizTest.answer(contest, con));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// Moving to the next question must not start a second countdown; three seconds then show
		// "2", one step per second, where two countdowns would have gone lower.
		contest.onNextQuiz(null);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("2", text(contest, R.id.tvCountDown));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
