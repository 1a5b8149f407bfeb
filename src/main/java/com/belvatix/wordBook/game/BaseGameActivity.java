/*
 * Holds one GoogleApiClient, created the first time getGameHelper is called and connected at once.
 * Each connect attempt reports to one of the two abstract callbacks, so subclasses must implement
 * both.
 */
package com.belvatix.wordBook.game;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base of the screens that use Play Games. The games client is made on the first sign-in request;
 * each sign-in attempt reports its outcome to onSignInSucceeded or onSignInFailed.
 */
public abstract class BaseGameActivity extends Activity {
	protected GoogleApiClient mHelper;

	public GoogleApiClient getGameHelper() {
		if (mHelper == null) {
			mHelper = new GoogleApiClient();
			reconnectClient();
		}
		return mHelper;
	}

	public GoogleApiClient getApiClient() {
		// Returns null until getGameHelper has been called.
		return mHelper;
	}

	public void reconnectClient() {
		// mHelper must already exist. isConnected is read right after connect, and that reading
		// alone picks the callback.
		mHelper.connect();
		if (mHelper.isConnected())
			onSignInSucceeded();
		else
			onSignInFailed();
	}

	public void signOut() {
		// Safe to call before any client exists.
		if (mHelper != null)
			mHelper.disconnect();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
