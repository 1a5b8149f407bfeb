package com.belvatix.wordBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.wordBook.controls.CheckBoxEx;
import com.belvatix.wordBook.host.App;
import com.belvatix.wordBook.host.PlainTabHost;
import com.belvatix.wordBook.host.ShadowSandboxAuthority;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The Search tab (tab 0 of the root), as a user works it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSandboxAuthority.class, PlainTabHost.Host.class, PlainTabHost.Spec.class,
		PlainTabHost.Act.class, PlainTabHost.Parent.class })
public class SearchTabTest {
	RootActivity root;
	SearchActivity search;

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	void start() throws Exception {
		root = App.startRoot();
		search = (SearchActivity) App.tab(root, 0);
	}

	EditText keyword() {
		return search.findViewById(R.id.tfKeyword);
	}

	/** Types the keyword and answers the type-ahead rows once they come. */
	String type(String text) throws Exception {
		ListView list = search.getListView();
		if (list.getAdapter() != null)
			((android.widget.CursorAdapter) list.getAdapter()).changeCursor(null);
		keyword().setText(text);
		waitFor(() -> list.getAdapter() != null && ((android.widget.CursorAdapter) list.getAdapter()).getCursor() != null);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append(';');
		return rows.toString();
	}

	String text(int id) {
		return ((TextView) search.findViewById(id)).getText().toString();
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void typingListsPrefixWordsAndTappingARowOpensIt() throws Exception {
		start();
		View home = search.findViewById(R.id.homeView);
		assertTrue(((android.view.ViewGroup) home).getChildAt(1) instanceof AdView);
		assertEquals("apple;", type("ap"));
		assertEquals(View.VISIBLE, search.getListView().getVisibility());

		ListView list = search.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		assertEquals(View.VISIBLE, search.findViewById(R.id.embed_dic_view).getVisibility());
		assertEquals("apple", text(R.id.tv_spell));
		assertEquals("[ˈæpəl]", text(R.id.tv_phonetic));
		assertEquals("사과", text(R.id.tv_mean));
	}
}
