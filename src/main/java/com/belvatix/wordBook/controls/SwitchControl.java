/*
 * Draws a two-part toggle: a rounded rectangle split down the middle, its left half blue when on
 * and its right half blue when off, with a title centred in each half. The view is its own click
 * listener, so each tap flips isOn, redraws, and then tells the optional OnSwitchChangeListener;
 * setIsOn changes the state without telling the listener. All drawing is sized from mBounds, which
 * onSizeChanged refreshes.
 */
package com.belvatix.wordBook.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class SwitchControl extends View implements View.OnClickListener {

	public static interface OnSwitchChangeListener {
		public void onChange(SwitchControl sc);
	}

	/**
	 * Starts empty, so a draw before onSizeChanged has run works with zero width and height.
	 */
	private RectF mBounds = new RectF();
	private OnSwitchChangeListener listener;
	private String onTitle="On", offTitle = "Off";
	private int onTextColor = Color.WHITE;
	private int offTextColor = Color.GRAY;
	private boolean isOn;

	public SwitchControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnClickListener(this);
	}

	public SwitchControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(this);
	}

	public SwitchControl(Context context) {
		super(context);
		this.setOnClickListener(this);
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener l) {
		this.listener = l;
	}

	public void setTitle(String on, String off) {
		onTitle = on;
		offTitle = off;
		invalidate();
	}

	public void setIsOn(boolean on) {
		isOn = on;
		invalidate();
	}

	public boolean isOn() {
		return isOn;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Spec modes are ignored: each side takes the larger of the parent's offered size and the
		// suggested minimum.
		int minw = this.getSuggestedMinimumWidth();
		int w = Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));

		int minh = this.getSuggestedMinimumHeight();
		int h = Math.max(minh, MeasureSpec.getSize(heightMeasureSpec));

		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mBounds = new RectF(0f, 0f, w, h);
	}

	@Override
	public void draw(Canvas canvas) {
		// A new paint on every draw; its text size of 30 applies to both titles.
		Paint p = new Paint();
		p.setTextSize(30f);

		float width = mBounds.width();
		float height = mBounds.height();

		// left half: "on" side
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		// Clipping to the left half and then painting the full rounded rectangle leaves only the
		// left half's rounded corners, so the two halves join into one shape.
		RectF clipRect = new RectF(0f, 0f, width / 2f, height);
		canvas.clipRect(clipRect);
		if (isOn) {
			// The gradient runs vertically from y 0 to 100 and is clamped, so on taller views the
			// area below 100 px keeps the bottom colour.
			p.setShader(new LinearGradient(0f, 0f, 0f, 100f, 0xff449DEF, 0xff2F6699, Shader.TileMode.CLAMP));
		} else {
			p.setShader(new LinearGradient(0f, 0f, 0f, 100f, 0xff666666, 0xff444444, Shader.TileMode.CLAMP));
		}
		p.setStyle(Paint.Style.FILL);
		RectF dst = new RectF(0, 0, width - 1, height - 1);
		canvas.drawRoundRect(dst, 10, 10, p);
		p.setStyle(Paint.Style.STROKE);
		// With the shader cleared, the outline uses the paint's plain colour, black by default.
		p.setShader(null);
		canvas.drawRoundRect(dst, 10, 10, p);
		canvas.restore();

		// right half: "off" side
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		p.setStyle(Paint.Style.FILL);
		// Same full rectangle, now clipped to the right half.
		clipRect = new RectF(width / 2f, 0f, width, height);
		canvas.clipRect(clipRect);

		if (!isOn) {
			p.setShader(new LinearGradient(100f, 0f, 100f, 100, 0xff449DEF, 0xff2F6699,
					Shader.TileMode.CLAMP));
		} else {
			p.setShader(new LinearGradient(0f, 0f, 0f, 100f, 0xff666666, 0xff444444, Shader.TileMode.CLAMP));
		}
		dst = new RectF(0, 0, width - 1, height - 1);
		canvas.drawRoundRect(dst, 10, 10, p);
		p.setStyle(Paint.Style.STROKE);
		p.setShader(null);
		canvas.drawRoundRect(dst, 10, 10, p);
		canvas.restore();

		Rect bounds = new Rect();
		p.setStyle(Paint.Style.FILL);
		// ascent is negative, so this is the full line height. Placing the baseline at (height −
		// textHeight) / 2 − ascent centres the line: for height 60, ascent −28 and descent 7,
		// textHeight is 35 and the baseline lands at 40.5.
		float textHeight = -p.ascent() + p.descent();
		// The title for the current state is white and the other is grey.
		p.setColor(isOn ? onTextColor : offTextColor);
		p.getTextBounds(onTitle, 0, onTitle.length(), bounds);
		// Centres the title within the left half: width 200 and a 40 px title give x = (100 − 40)
		// / 2 = 30.
		canvas.drawText(onTitle, (width / 2f - bounds.width()) / 2f, (mBounds.height() - textHeight)
				/ 2f - p.ascent(), p);

		p.setColor(isOn ? offTextColor : onTextColor);
		p.getTextBounds(offTitle, 0, offTitle.length(), bounds);
		// Same centring, shifted right by half the width.
		canvas.drawText(offTitle, width / 2f + (width / 2f - bounds.width()) / 2f,
				(mBounds.height() - textHeight) / 2f - p.ascent(), p);
	}

	@Override
	public void onClick(View v) {
		// The listener is called after the flip, so it sees the new isOn.
		isOn = !isOn;
		invalidate();
		if (listener != null)
			listener.onChange(this);
	}

}
