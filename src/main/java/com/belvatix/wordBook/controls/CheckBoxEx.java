/*
 * An image toggle built on ImageButtonEx: each time a touch is released it flips a checked flag,
 * shows the on or off drawable, and then calls the checked-change listener and the click listener,
 * in that order. The drawable pair starts as the check icons and can be replaced without losing
 * the current state.
 */
package com.belvatix.wordBook.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvatix.wordBook.R;

public class CheckBoxEx extends ImageButtonEx {
	public CheckBoxEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Field initializers run after the superclass constructor returns and before this call, so
		// the off image id is already set when it is applied.
		setChecked(false);
	}

	public CheckBoxEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChecked(false);
	}

	public CheckBoxEx(Context context) {
		super(context);
		setChecked(false);
	}

	private int onImageRes = R.drawable.icon_check_on;
	private int offImageRes = R.drawable.icon_check_off;

	private boolean checked;
	
	public void setChecked(boolean checked) {
		this.checked = checked;
		setImageResource(checked ? onImageRes : offImageRes);
	}
	
	/**
	 * Swaps both drawables and repaints at once with the one that matches the current state, so a
	 * checked box stays checked.
	 */
	public void setImage(int onRes, int offRes) {
		onImageRes = onRes;
		offImageRes = offRes;
		setImageResource(checked ? onImageRes : offImageRes);
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}
	
	/**
	 * Replaces the parent's touch handling: the state flips before either listener runs, so both
	 * listeners see the new value.
	 */
	public boolean onTouch(View v, MotionEvent e) {
		int action = e.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			setColorFilter(0x44000000, PorterDuff.Mode.SRC_OVER);
		} else if (action == MotionEvent.ACTION_UP) {
			clearColorFilter();
			setChecked(!checked);
			if (listener != null)
				listener.onCheckedChange(this, checked);
			if (clickListener != null)
				clickListener.onClick(v);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			clearColorFilter();
		}
		return true;
	}
	
	public interface OnCheckedChangeListener {
		void onCheckedChange(CheckBoxEx checkBox, boolean checked);
	}
	
	private OnCheckedChangeListener listener;

	
}
