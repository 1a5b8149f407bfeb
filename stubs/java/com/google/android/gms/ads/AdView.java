// Stand-in for Google Mobile Ads' banner view, which is not served here: an empty view whose
// ads never load; each load reports failure to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements NoFill.Source {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public AdListener listener() {
		return listener;
	}

	/**
	 * Never requests an ad; the listener only ever hears no fill.
	 */
	public void loadAd(AdRequest request) {
		NoFill.report(this);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
