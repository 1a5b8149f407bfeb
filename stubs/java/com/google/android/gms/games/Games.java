// Stand-in for Play Games' leaderboards and achievements, which are not served here. Its client is
// never connected, so each call is refused as the service refuses a client that is not connected.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final class Leaderboards {
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// Throws whatever state the client is in, whereas the library refuses only a client
			// that is not connected.
			throw notConnected();
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			throw notConnected();
		}
	}

	public static final class Achievements {
		public static void unlock(GoogleApiClient client, String achievementId) {
			throw notConnected();
		}
	}

	private static IllegalStateException notConnected() {
		return new IllegalStateException("GoogleApiClient is not connected");
	}
}
