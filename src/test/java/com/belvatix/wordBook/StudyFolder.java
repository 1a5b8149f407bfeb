/*
 * Shared setup for the study-screen tests. open() runs a first start's load, readies the speech
 * engine and the sound effects so they work under Robolectric, and then makes the sample folder
 * active and opens it. The other helpers launch screens from explicit intents, feed whole touch
 * gestures to views, and read back what was spoken or shown in dialogs.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvatix.wordBook.host.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Locale;

/** The study screens' tests start them as the folder screens do, on the sample folder. */
class StudyFolder {
	static final String SAMPLE = "단어-초등학교";

	/** A first start's loading, then the sample folder made active and opened (MyFolderActivity's study popup). */
	static WordContainer open() throws Exception {
		// US English is made available to the shadow speech engine before the load runs.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		App.load();
		// The host's part: the speech engine binds (its shadow never reports it), and the sounds are known media.
		WordManager.instance().onInit(TextToSpeech.SUCCESS);
		Application app = RuntimeEnvironment.getApplication();
		// ShadowMediaPlayer rejects sources it has no info for, so each effect is registered by
		// its android.resource URI as a 100 ms clip with no preparation delay.
		for (int id : new int[] { R.raw.correct, R.raw.wrong, R.raw.complete, R.raw.chime })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
					Uri.parse("android.resource://" + app.getPackageName() + "/" + id)), new ShadowMediaPlayer.MediaInfo(100, 0));
		WordContainerManager manager = WordManager.instance().getWordContainerManager();
		// Titles are compared exactly. If no folder is titled SAMPLE, the AssertionError below
		// names the title that was sought.
		for (WordContainer con : manager.getList())
			if (con.getTitle().equals(SAMPLE)) {
				manager.setActiveWordContainer(con);
				con.open();
				return con;
			}
		throw new AssertionError(SAMPLE);
	}

	static <T extends Activity> T start(Class<T> screen) {
		return start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		try {
			// The activity class is read back from the intent's component, so the intent must name
			// one; a class that cannot be found becomes an AssertionError.
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger's press and release on the view (the ImageButtonEx controls act on the release). */
	static void tap(View v) {
		swipe(v, 0, 0);
	}

	static void swipe(View v, int dx, int dy) {
		// Down at (100,100) and up 50 ms later at (100+dx,100+dy); with dx=dy=0 this is the tap
		// above. Idling the looper afterwards runs any handlers the gesture posted.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The words the speech engine was asked to say. */
	static List<String> spoken() {
		// Only the most recently created TextToSpeech instance is read, so speech from an earlier
		// engine is not included.
		return Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	/** The message of a Utils.alert dialog (shown as its one list row). */
	static String alertMessage() {
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		// Answers null once the latest dialog has been dismissed; the latest dialog must be an
		// AlertDialog for the cast to hold.
		return dlg.isShowing() ? dlg.getListView().getAdapter().getItem(0).toString() : null;
	}

	/** Row i of a dialog's list, from the list's adapter. */
	static View row(ListView list, int i) {
		// The row is built fresh from the adapter with no recycled view, so it need not be on
		// screen.
		return list.getAdapter().getView(i, null, list);
	}
}
