/*
 * The two constructors give two roles. An instance made with the screen's Context only splits text
 * and attaches spans; it never draws. The spans that are drawn take their colours from the colour
 * constructor, and updateDrawState reads pressed each time the TextView redraws them.
 */
package com.belvatix.manage;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A clickable word of a meaning. Made with a Context (a CustomClickable screen), initMean turns
 * every English word of a meaning into the span that the screen hands out for it; made with
 * colours, it draws its word in them, the background while pressed.
 */
public abstract class TouchableSpan extends ClickableSpan {
	/**
	 * A word starts with an ASCII letter and may go on with letters, apostrophes and hyphens. In
	 * "don't re-use 사과" it finds "don't" and "re-use" and skips the Hangul.
	 */
	private static final Pattern WORD = Pattern.compile("[A-Za-z][A-Za-z'\\-]*");
	private Context context;
	/**
	 * Black text with no highlight unless the colour constructor replaces them.
	 */
	private int normalTextColor = Color.BLACK, pressedTextColor = Color.BLACK,
			pressedBackgroundColor = Color.TRANSPARENT;
	private boolean pressed;

	public TouchableSpan(Context context) {
		this.context = context;
	}

	public TouchableSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
		this.normalTextColor = normalTextColor;
		this.pressedTextColor = pressedTextColor;
		this.pressedBackgroundColor = pressedBackgroundColor;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	/**
	 * Works only on an instance made with the Context constructor whose context implements
	 * CustomClickable; the colour constructor leaves context null.
	 */
	public void initMean(String mean, TextView tv) {
		SpannableString text = new SpannableString(mean);
		Matcher m = WORD.matcher(mean);
		while (m.find()) {
			// A span is asked for on every match, so a word that appears twice gets two calls and
			// two spans.
			TouchableSpan span = ((CustomClickable) context).getClickableSpan(m.group());
			text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(text);
		// Without LinkMovementMethod the TextView would not pass taps on to the spans' onClick.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(pressed ? pressedTextColor : normalTextColor);
		// Set on every draw, so a span that is no longer pressed loses its highlight at the next
		// redraw.
		ds.bgColor = pressed ? pressedBackgroundColor : Color.TRANSPARENT;
		ds.setUnderlineText(false);
	}
}
