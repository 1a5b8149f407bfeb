/*
 * A radio button that draws itself instead of using the platform look: a green gradient when
 * checked and a grey-to-black one when not, with its text centred in the matching colour and a
 * one-pixel black border. The text is measured and drawn with its own paint, sized from a
 * scaled-pixel constant.
 */
package com.belvatix.wordBook.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SegmentedControlButton extends RadioButton {

	private Paint paint;
	private Rect rect; // rectangle we will draw ...

	private float mX;
	private static final float TEXT_SIZE = 16.0f;

	private Rect bounds;
	private Paint textPaint;

	private GradientDrawable gradCheck;
	private GradientDrawable gradUncheck;

	public SegmentedControlButton(Context context) {
		super(context);
		this.configure();
	}

	public SegmentedControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.configure();
	}

	public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.configure();
	}

	private void configure() {
		this.bounds = new Rect();

		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		float scale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
		// 16 times the scaled density, plus 0.5; a scaled density of 2 gives 32.5.
		this.textPaint.setTextSize(TEXT_SIZE * scale + 0.5f);

		this.paint = new Paint();
		// The view has no size yet at this point, so this rectangle is reset to the real size on
		// every draw.
		this.rect = new Rect(0, 0, this.getWidth(), this.getHeight());

		gradCheck = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffb1d042, 0xff859912 });
		gradUncheck = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffa5a5a5, 0xff000000 });
	}

	@Override
	public void onDraw(Canvas canvas) {
		// super.onDraw is not called, so only what is painted below appears.
		String text = this.getText().toString();
		this.textPaint.getTextBounds(text, 0, text.length(), bounds);

		if (isChecked()) {
			gradCheck.setBounds(0, 0, this.getWidth(), this.getHeight());
			gradCheck.draw(canvas);
			textPaint.setColor(0xffffffff);
		} else {
			gradUncheck.setBounds(0, 0, this.getWidth(), this.getHeight());
			gradUncheck.draw(canvas);
			textPaint.setColor(0xffcccccc);
		}

		// bounds.top is negative for glyphs above the baseline, so subtracting it centres the
		// glyph box: a height of 48, with bounds top -22 and height 28, puts the baseline at 32.
		canvas.drawText(text, (this.getWidth() - bounds.width()) / 2, (this.getHeight() - bounds.height()) / 2
				- bounds.top, this.textPaint);

		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.0f);

		rect.set(0, 0, this.getWidth(), this.getHeight());
		canvas.drawRect(rect, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);

		mX = w * 0.5f;
	}
}
