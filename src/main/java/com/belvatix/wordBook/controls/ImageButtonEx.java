/*
 * An ImageView that works as a button through its own touch listener: a press darkens it with a
 * translucent black overlay, a release or cancel removes the overlay, and only a release calls the
 * stored click listener.
 */
package com.belvatix.wordBook.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageButtonEx extends ImageView implements View.OnTouchListener {
	public ImageButtonEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
	}

	public ImageButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	public ImageButtonEx(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	protected OnClickListener clickListener;
	
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}
	
	/**
	 * Returning true consumes every event, so the view's built-in click handling never runs, and a
	 * release calls the listener even if the finger has moved off the view.
	 */
	public boolean onTouch(View v, MotionEvent e) {
		int action = e.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			setColorFilter(0x44000000, PorterDuff.Mode.SRC_OVER);
		} else if (action == MotionEvent.ACTION_UP) {
			clearColorFilter();
			if (clickListener != null)
				clickListener.onClick(v);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			clearColorFilter();
		}
		return true;
	}
}
