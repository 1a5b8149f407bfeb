/*
 * Draws the 26 letters evenly down its padded height and turns the y position of each touch into a
 * letter index. The attached list's adapter must be a SectionIndexer whose section index matches
 * the letter's place in ALPHABET; it maps that index to a row to select.
 */
package com.belvatix.manage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A vertical A to Z bar beside a list: touching a letter jumps the list to that letter's section.
 */
public class SideSelector extends View {
	public static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView list;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideSelector(Context context) {
		super(context);
		init();
	}

	public SideSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 dp, scaled by the screen density into pixels.
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	public int getPaddedHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The letter is the touch's share of the padded height. With 520 px and y 130 below the
		// top padding, 130 / 520 × 26 = 6.5, which truncates to 6, the letter G. Truncation toward
		// zero also maps touches less than one slot above the padding to A.
		int index = (int) ((event.getY() - getPaddingTop()) / getPaddedHeight() * ALPHABET.length);
		if (list != null && index >= 0 && index < ALPHABET.length) {
			// A list whose adapter is not a SectionIndexer throws here.
			SectionIndexer indexer = (SectionIndexer) list.getAdapter();
			list.setSelection(indexer.getPositionForSection(index));
		}
		// Consuming every event, the down included, keeps the gesture's move events coming, so
		// dragging along the bar keeps jumping the list.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter's baseline sits three quarters of the way down its slot: with a 20 px step,
		// A is drawn 15 px below the top padding, centred on the width because of Align.CENTER.
		float step = (float) getPaddedHeight() / ALPHABET.length;
		for (int i = 0; i < ALPHABET.length; i++)
			canvas.drawText(String.valueOf(ALPHABET[i]), getWidth() / 2f, getPaddingTop() + step * (i + 1) - step / 4,
					paint);
	}
}
