// Stand-in for Google Mobile Ads: every load is answered on the main thread with "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class NoFill {
	interface Source {
		AdListener listener();
	}

	static void report(final Source source) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				AdListener l = source.listener();
				if (l != null)
					l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}
}
