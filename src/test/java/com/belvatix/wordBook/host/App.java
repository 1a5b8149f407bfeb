/*
 * reset() clears the static state that outlives each test and supplies what a device would already
 * have: mounted storage, a media store and a default input method. load() and startRoot() both
 * begin with reset(), then add the first-start load and, for startRoot(), a RootActivity built on
 * that data. waitForSplashLoading polls for the splash screen's own load instead of running one.
 * tab() and screenshot() drive the root's tabs and capture them.
 */
package com.belvatix.wordBook.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.provider.Settings;
import android.view.View;

import com.belvatix.wordBook.RootActivity;
import com.belvatix.wordBook.WordContainerManager;
import com.belvatix.wordBook.WordManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;

/**
 * Starts the app as its launcher does, for tests and for the README's start command. The app's
 * singletons outlive Robolectric's fresh application of each test, so each start makes new ones.
 */
public class App {
	public static void reset() throws Exception {
		// A device's shared storage is mounted; Robolectric's starts out removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Installs MediaStoreProvider as the media store, so that the folders and files the app
		// registers are accepted.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider());
		// The broadcast manager is a static of the library: receivers of earlier tests go with it.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// A device's settings name its default input method (the search screens read it); the
		// host's hold none.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
		// Reflection writes a freshly constructed manager into each holder class's static field,
		// so the next instance() call answers an empty manager.
		setSingleton(WordManager.class, "com.belvatix.wordBook.WordManager$Unique", "instance");
		setSingleton(WordContainerManager.class, "com.belvatix.wordBook.WordContainerManager$ManagerGenerator", "manager");
	}

	/**
	 * setAccessible lets this construct even through a non-public no-argument constructor. A
	 * holder class or field that does not exist makes Class.forName or the field write throw.
	 */
	private static <T> void setSingleton(Class<T> type, String holder, String field) throws Exception {
		Constructor<T> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		ReflectionHelpers.setStaticField(Class.forName(holder), field, c.newInstance());
	}

	/** What the splash screen's loading task does on a first start. */
	public static void load() throws Exception {
		reset();
		// The load runs on the test thread, and the looper is then idled so the work it posted to
		// the main thread runs too.
		WordManager.instance().load(RuntimeEnvironment.getApplication());
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the splash screen's loading task to finish the whole load (dictManager is set last). */
	public static void waitForSplashLoading() throws InterruptedException {
		// At most 200 rounds of 50 ms, about ten seconds, and it returns silently when the time
		// runs out; the looper is idled each round so main-thread steps of the load can go ahead.
		for (int i = 0; i < 200 && WordManager.instance().dictManager == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	public static RootActivity startRoot() throws Exception {
		load();
		return Robolectric.buildActivity(RootActivity.class).setup().get();
	}

	/** Selects a tab of the root and answers the activity it shows. */
	public static Activity tab(RootActivity root, int index) {
		// Idling lets the tab host start the selected tab's activity before the current activity
		// is read.
		root.getTabHost().setCurrentTab(index);
		ShadowLooper.idleMainLooper();
		return root.getLocalActivityManager().getCurrentActivity();
	}

	/** Draws the activity's window into target/screens/NAME.png (native graphics mode). */
	public static File screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView().getRootView();
		// The root view is measured EXACTLY to a fixed 480×800 portrait frame, so every shot has
		// the same size whatever screen Robolectric emulates.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory. mkdirs also succeeds when the folder
		// already exists, and a file of the same name is overwritten.
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
