/*
 * Measures every child at its own natural size, then runs the same placement pass, place, twice:
 * in onMeasure only to add up the row heights, and in onLayout to position the children by the
 * same rules. Rows wrap on the width less the horizontal padding, and a child is never squeezed to
 * fit.
 */
package com.belvatix.manage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when the next child would not fit.
 */
public class FlowLayout extends ViewGroup {
	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unbounded width gives a single row, and the measured width then resolves from 0.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		// Children get UNSPECIFIED specs, so each reports its full natural size and the wrapping
		// is decided here, not by the children.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = place(width, false);
		setMeasuredDimension(resolveSize(width == Integer.MAX_VALUE ? 0 : width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the width actually given, so the rows match those measured as long as the parent
		// keeps the measured width.
		place(r - l, true);
	}

	/** Answers the height the rows take in the given width; lays the children out when asked. */
	private int place(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take no space; INVISIBLE ones still do.
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x > left test keeps the first child of a row in place even when it alone is
			// wider than the row, so no empty row is made. With 100 px of room and widths 60, 50,
			// 30: 60 sits at 0, 50 wraps to a new row, and 30 joins it at x 50.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			if (layout)
				child.layout(x, y, x + w, y + h);
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
		// Each row is as tall as its tallest child. Rows of height 20 and 30 with padding 5 at top
		// and bottom give 5 + 20 + 30 + 5 = 60.
		return y + rowHeight + getPaddingBottom();
	}
}
