/*
 * A self-drawn row of equal-width segments, one per title, with one selected index highlighted. A
 * touch either steps the selection to the next segment, wrapping at the end, or picks the segment
 * under the finger. The change listener runs only when the index actually changes. With one title
 * or none, nothing is drawn and touches are ignored.
 */
package com.belvatix.wordBook.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SegmentedControl extends View implements View.OnTouchListener {
	public interface OnSegmentChangeListener {
		void onChange(SegmentedControl sc);
	}

	private static final int offTextColor = 0xff888888;

	private static final int onTextColor = 0xffffffff;

	/**
	 * Both gradients run from y 0 to 100 and clamp, so a control taller than that shows the end
	 * colour below.
	 */
	private static final LinearGradient onGradient = new LinearGradient(0, 0, 0, 100, 0xff449def,
			0xff2f6699, Shader.TileMode.CLAMP);
	private static final LinearGradient offGradient = new LinearGradient(0, 0, 0, 100, 0xff666666,
			0xff444444, Shader.TileMode.CLAMP);
	private RectF mBounds = new RectF();
	private OnSegmentChangeListener listener;
	private int selectedIndex;

	public SegmentedControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SegmentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SegmentedControl(Context context) {
		super(context);
		init();
	}

	public void setOnSegmentChangeListener(OnSegmentChangeListener l) {
		listener = l;
	}

	private void init() {
		setOnTouchListener(this);
	}

	private String[] titles = new String[] { "1", "2", "3" };

	public void setTitles(String[] titles) {
		this.titles = titles;
		// New titles always restart at the first segment, and the listener is not called.
		this.selectedIndex = 0;
		invalidate();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size the parent offers is used even for wrap_content, raised to the suggested
		// minimum if it is smaller.
		int minw = getSuggestedMinimumWidth();
		final int w = Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));
		int minh = getSuggestedMinimumHeight();
		final int h = Math.max(minh, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		mBounds = new RectF(0, 0, width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		if (titles.length <= 1)
			return;
		Paint p = new Paint();
		p.setTextSize(30f);
		float width = mBounds.width();
		float height = mBounds.height();
		int count = titles.length;

		float textHeight = -p.ascent() + p.descent();
		Rect bounds = new Rect();
		p.setShader(offGradient);
		p.setStyle(Paint.Style.FILL);
		// The whole rounded body is first painted with the off gradient.
		canvas.drawRoundRect(new RectF(0, 0, width - 1, height - 1), 10, 10, p);
		for (int i = 0; i < count; i++) {
			float start = i * width / count;
			boolean sel = selectedIndex == i;
			if (sel) {
				// Clipping to the selected slice and then redrawing the full rounded shape
				// highlights only that slice, while the end segments keep their rounded corners.
				canvas.save(Canvas.CLIP_SAVE_FLAG);
				canvas.clipRect(new RectF(start, 0, (i + 1) * width / count, height));

				p.setShader(sel ? onGradient : offGradient);
				p.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(new RectF(0, 0, width - 1, height - 1), 10, 10, p);
				canvas.restore();
			}
			p.setStyle(Paint.Style.STROKE);
			p.setShader(null);
			p.setColor(sel ? onTextColor : offTextColor);

			String s = titles[i];

			p.getTextBounds(s, 0, s.length(), bounds);
			// Text is centred in its slice: a width of 300 and three titles give slices 100 wide,
			// so a title 40 wide starts 30 past the slice start. The baseline sits half the spare
			// height down, plus the ascent.
			canvas.drawText(s, start + (width / count - bounds.width()) / 2, (mBounds.height()-textHeight)/2-p.ascent(), p);
		}
	}

	private boolean switchMode = true;

	public void setSwitchTouchMode(boolean switchMode) {
		this.switchMode = switchMode;
	}

	public boolean onTouch(View v, MotionEvent e) {
		if (titles == null || titles.length <= 1)
			return false;
		boolean result = false;
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			result = true;
			int selIndex;
			if (switchMode) {
				// Switch mode ignores where the finger is: with three titles, index 2 goes to 0.
				selIndex = (selectedIndex + 1) % titles.length;
			} else {
				// Position mode scales x to a slice: x 250 on a control 300 wide with three titles
				// gives 2. The modulo brings x equal to the width back into range.
				selIndex = (int) (titles.length * e.getX() / getWidth()) % titles.length;
			}
			if (selIndex != selectedIndex) {
				selectedIndex = selIndex;
				if (listener != null) {
					listener.onChange(this);
				}
				invalidate();
			}
		}
		// Only ACTION_DOWN is reported as consumed.
		return result;
	}

}
