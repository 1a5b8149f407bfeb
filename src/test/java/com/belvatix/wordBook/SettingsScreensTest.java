/*
 * Drives single screens of the app under Robolectric, each built directly with
 * Robolectric.buildActivity, and checks what they show, start or return. Taps go two ways: the
 * touch helper sends a raw down and up pair for views that react on release, while ordinary
 * buttons use performClick. Tests that post work to the main thread call
 * ShadowLooper.idleMainLooper before asserting. The word-web test sets a system property to the
 * local server's address and clears it in finally, so later tests see no leftover setting.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belvatix.wordBook.controls.CheckBoxEx;
import com.belvatix.wordBook.host.App;
import com.belvatix.wordBook.misc.ServerAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import replacement.ReplacementServer;

/** The FAQ and the screens that only their intents start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/** A finger down and up on the view, which ImageButtonEx and CheckBoxEx answer on release. */
	private static void touch(View v) {
		// Both events use one timestamp as down time and event time. Coordinates 1,1 fall inside
		// any laid-out view, and meta state 0 means no modifier keys.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Without the matching ACTION_UP, views that answer on release would never act.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void faqOpensOneAnswerAtATimeAndCloses() throws Exception {
		FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
		ExpandableListView list = faq.findViewById(R.id.exp_list);
		String[] questions = faq.getResources().getStringArray(R.array.faq_question_list);
		String[] answers = faq.getResources().getStringArray(R.array.faq_answer_list);
		// The adapter follows the two string arrays index for index: group i is question i, and
		// its single child, index 0, is answer i.
		assertEquals(questions.length, list.getExpandableListAdapter().getGroupCount());
		assertEquals(questions[1], list.getExpandableListAdapter().getGroup(1));
		assertEquals(answers[1], list.getExpandableListAdapter().getChild(1, 0));

		// Expanding group 1 while group 0 is open must collapse group 0, so at most one answer is
		// open at a time.
		list.expandGroup(0);
		list.expandGroup(1);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));

		faq.findViewById(R.id.btnClose).performClick();
		assertTrue(faq.isFinishing());
	}

	@Test
	public void preferencesOpenStorePagesAndStoreTheClipboardFlag() throws Exception {
		SettingsPreferenceActivity prefs = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
		ListView list = prefs.getListView();
		// The rows follow this order. Row 0 starts the app's store page. Row 1 toggles the
		// clipboard-search flag and starts nothing, so its entry is null and skipped. Row 2 starts
		// a store search.
		String[] pages = { "market://details?id=com.belvatix.wordBook", null, "market://search?q=pub:belvatix" };
		for (int i = 0; i < 3; i++) {
			// getView builds a fresh row for position i, and the id passed equals the position.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			// The looper is drained before getNextStartedActivity is read, so the click's work has
			// run.
			ShadowLooper.idleMainLooper();
			if (pages[i] != null)
				assertEquals(pages[i], shadowOf(prefs).getNextStartedActivity().getDataString());
		}
		// One click on row 1, starting from the default false, must leave the flag stored as true.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("setting_activity_clipboard_search", false));
	}

	@Test
	public void preferencesBackClosesTheScreen() throws Exception {
		SettingsPreferenceActivity prefs = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
		prefs.onBackPressed();
		assertTrue(prefs.isFinishing());
	}

	@Test
	public void fullAdShowsTheDefaultFooterThenHomeAnswersOkAndReturnCancels() throws Exception {
		// App.reset runs first so that state left by earlier tests does not reach this screen.
		App.reset();
		Activity ad = Robolectric.buildActivity(FullAdActivity.class).setup().get();
		// Drains posted work so the footer's visibility is final before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, ad.findViewById(R.id.footer_default).getVisibility());
		touch(ad.findViewById(R.id.btnAsHome));
		assertTrue(ad.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());

		// A second, fresh instance is needed because the first is already finishing.
		ad = Robolectric.buildActivity(FullAdActivity.class).setup().get();
		touch(ad.findViewById(R.id.btnAsReturn));
		assertTrue(ad.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ad).getResultCode());
	}

	@Test
	public void wordWebLoadsItsPageThroughTheServerSetting() throws Exception {
		ReplacementServer server = new ReplacementServer(0);
		// The property is set before buildActivity so the activity sees it at creation. The loaded
		// URL is this address followed by the page path.
		System.setProperty(ServerAddress.SETTING, server.address());
		try {
			Activity web = Robolectric.buildActivity(WordWebActivity.class).setup().get();
			WebView view = web.findViewById(R.id.webView1);
			assertEquals(server.address() + "/naver.com", shadowOf(view).getLastLoadedUrl());
			// onCreateOptionsMenu must return true for the menu to be shown.
			assertTrue(web.onCreateOptionsMenu(new RoboMenu(web)));
		} finally {
			// Both cleanup steps are in finally, so a failing assertion still leaves no property
			// and no running server for later tests.
			System.clearProperty(ServerAddress.SETTING);
			server.stop();
		}
	}

	@Test
	public void folderSelectAndTestScreensOpenWithTheirLayouts() throws Exception {
		Activity folders = Robolectric.buildActivity(FolderSelectActivity.class).setup().get();
		// Only the menu result is checked here; otherwise the screen must simply start without
		// error.
		assertTrue(folders.onCreateOptionsMenu(new RoboMenu(folders)));

		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		CheckBoxEx check = test.findViewById(R.id.checkBoxEx);
		// Each touch toggles the box, so two touches return it to unchecked.
		touch(check);
		assertTrue(check.isChecked());
		touch(check);
		assertFalse(check.isChecked());
	}
}
