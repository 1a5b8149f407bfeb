/*
 * Drives one launch from end to end: it builds the splash, waits for its load, taps into
 * RootActivity, and then selects every tab in turn. A 480×800 PNG of each state is saved through
 * App.screenshot. The NATIVE graphics mode is what makes those drawings hold real pixels.
 */
package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belvatix.wordBook.host.App;
import com.belvatix.wordBook.host.PlainTabHost;
import com.belvatix.wordBook.host.ShadowSandboxAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command: the app from its launcher, as a new user meets it, with a PNG of
 * each screen it opens in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ShadowSandboxAuthority.class, PlainTabHost.Host.class, PlainTabHost.Spec.class,
		PlainTabHost.Act.class, PlainTabHost.Parent.class })
public class StartApp {
	@Test
	public void start() throws Exception {
		App.reset();
		SplashWindowActivity splash = Robolectric.buildActivity(SplashWindowActivity.class).setup().get();
		App.screenshot(splash, "01-splash-loading");
		App.waitForSplashLoading();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("Start", ((TextView) splash.findViewById(R.id.textView1)).getText().toString());
		App.screenshot(splash, "02-splash-start");

		splash.findViewById(R.id.imageView1).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The root is built from the very intent the splash fired, so whatever the splash put in
		// it reaches the root as it would on a device.
		RootActivity root = Robolectric.buildActivity(RootActivity.class, next).setup().get();
		int tabs = root.getTabWidget().getTabCount();
		for (int i = 0; i < tabs; i++) {
			Activity tab = App.tab(root, i);
			// This holds only with the PlainTabHost.Parent shadow, which answers the real parent
			// instead of Robolectric's default.
			assertTrue(tab.getParent() == root);
			App.screenshot(root, "03-root-tab" + i + "-" + tab.getClass().getSimpleName());
		}
		// When there are no tabs the loop saves nothing, so a single shot of the root is taken
		// instead.
		if (tabs == 0)
			App.screenshot(root, "03-root");
	}
}
