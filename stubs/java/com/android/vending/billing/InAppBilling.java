// Stand-in for Google Play in-app billing, which cannot be had here: a purchase answers unpaid,
// unless a test has called setPaidForTest(true).
package com.android.vending.billing;

import android.app.Activity;

public class InAppBilling {
	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(String sku, boolean paid);
	}

	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	public static void purchase(Activity activity, final String sku, final OnPurchaseFinishedListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				listener.onPurchaseFinished(sku, paid);
			}
		});
	}
}
