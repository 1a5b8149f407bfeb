/*
 * Robolectric tests of the launch path. The splash screen loads the word data on its own task
 * while the test polls for it, and then its image opens RootActivity. The root's back key opens a
 * quit popup whose four buttons are each checked, and an ad-removal purchase answers unpaid. Each
 * test begins through App.reset or App.startRoot, because the WordManager and WordContainerManager
 * singletons would otherwise keep the previous test's state.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.belvatix.manage.DBDateCheck;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * These shadows let the real TabHost and LocalActivityManager code run, so RootActivity's tabs
 * start real activities and the tab-based screens can be driven.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSandboxAuthority.class, PlainTabHost.Host.class, PlainTabHost.Spec.class,
		PlainTabHost.Act.class, PlainTabHost.Parent.class })
public class SplashToRootTest {

	@Test
	public void splashLoadsWordsThenTapOpensRoot() throws Exception {
		App.reset();
		SplashWindowActivity splash = Robolectric.buildActivity(SplashWindowActivity.class).setup().get();
		TextView title = splash.findViewById(R.id.textView1);
		assertEquals("Loading ...", title.getText().toString());
		String saying = ((TextView) splash.findViewById(R.id.content)).getText().toString();
		assertFalse(saying.isEmpty());

		// This polls at most 200 times 50 ms, about ten seconds, and then returns without failing,
		// so a slower load shows up as the isLoaded assertion below failing.
		App.waitForSplashLoading();
		assertTrue(WordManager.instance().isLoaded());
		assertEquals("사과", WordManager.instance().getEKDictionary().getWordBySpell("apple").mean);
		assertTrue(WordManager.instance().getWordContainerManager().getCount() >= 10);

		// The title reads Start only after the main looper has run two seconds of posted work;
		// before that it still shows the loading text checked above.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("Start", title.getText().toString());

		splash.onFoward(null);
		splash.findViewById(R.id.imageView1).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call would
		// no longer see it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void quitPopupAnswersItsFourButtons() throws Exception {
		// startRoot runs the whole first-start load before building the root, and that load must
		// have created the save folder that is checked next.
		RootActivity root = App.startRoot();
		assertTrue(new File(Environment.getExternalStorageDirectory(), DataUtils.SDCARD_SAVE_PATH).isDirectory());
		root.onBackPressed();
		// The quit popup is the latest dialog, and its Support button starts an intent whose URI
		// has the market scheme.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSupport).performClick();
		assertEquals("market", shadowOf((Activity) root).getNextStartedActivity().getData().getScheme());

		// Each back press opens a fresh popup, so the test looks up the latest dialog again before
		// every button.
		root.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAdRemoval).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof AlertDialog && offer.isShowing());

		root.onBackPressed();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// No closes the popup and leaves the activity running.
		dlg.findViewById(R.id.btnNo).performClick();
		assertFalse(dlg.isShowing());
		assertFalse(root.isFinishing());

		root.onBackPressed();
		dlg = ShadowDialog.getLatestDialog();
		// Yes finishes the root and starts the splash screen with the "Exit me" extra set to true.
		dlg.findViewById(R.id.btnYes).performClick();
		assertTrue(root.isFinishing());
		Intent exit = shadowOf((Activity) root).getNextStartedActivity();
		assertEquals(SplashWindowActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("Exit me", false));
	}

	@Test
	public void adRemovalStaysUnpaidAndNoStoredDatePassesTheDateCheck() throws Exception {
		RootActivity root = App.startRoot();
		// The purchase answer is posted to the UI thread, so the looper must idle before the flag
		// is read.
		root.purchaseAdRemoval();
		ShadowLooper.idleMainLooper();
		assertFalse(WordManager.instance().adRemovalPurchased);

		// Here retrieveData answers null, and checkComfirmDate given that null answers false.
		DBDateCheck check = new DBDateCheck(RuntimeEnvironment.getApplication(), "dc_mnd.db", null, 1);
		assertNull(check.retrieveData());
		assertFalse(check.checkComfirmDate(check.retrieveData()));
	}
}
