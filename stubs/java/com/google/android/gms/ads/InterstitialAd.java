// Stand-in for Google Mobile Ads' full-screen ad, which is not served here: it never loads,
// and each load reports failure to its listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements NoFill.Source {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public AdListener listener() {
		return listener;
	}

	public void loadAd(AdRequest request) {
		NoFill.report(this);
	}

	/**
	 * Always false; the library's answers true once an ad loads.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
