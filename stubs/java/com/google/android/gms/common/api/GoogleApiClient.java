// Stand-in for Google Play services' GoogleApiClient, the Play Games sign-in client, which is not
// served here: a connect never reaches the service, so the client is never connected.
package com.google.android.gms.common.api;

public class GoogleApiClient {
	public void connect() {
	}

	public void disconnect() {
	}

	/**
	 * Always false, even after connect().
	 */
	public boolean isConnected() {
		return false;
	}
}
