/*
 * A LinearLayout subclass that adds only the two platform constructors and holds fields for a
 * height, two views and a TabHost.
 */
package com.belvatix.wordBook.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class RootLayout extends LinearLayout {
	public RootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RootLayout(Context context) {
		super(context);
	}

	int height;
	private View tabDic;
	private View footer;
	TabHost tabHost;
}
