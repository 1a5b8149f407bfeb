/*
 * Changes only the lift of a tap. It finds the URLSpan under the finger and passes its URL string
 * to the listener, and every other action goes to LinkMovementMethod.
 */
package com.belvatix.wordBook.misc;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands the word of a tapped link in a meaning to its listener instead of opening a browser.
 */
public class DicLinkMovementMethod extends LinkMovementMethod {
	public interface OnLinkClickListener {
		void onLinkClick(String link);
	}

	private final OnLinkClickListener listener;

	public DicLinkMovementMethod(Context context, OnLinkClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		// Down and move events keep the default link handling, such as its selection.
		if (event.getAction() != MotionEvent.ACTION_UP)
			return super.onTouchEvent(widget, buffer, event);
		// Screen coordinates are turned into layout coordinates: a touch at x 50 with 10 px of
		// total left padding and no scroll is x 40 in the layout.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		// A zero-length query returns the spans that cover that character offset.
		URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
		if (links.length == 0)
			return super.onTouchEvent(widget, buffer, event);
		if (listener != null)
			listener.onLinkClick(links[0].getURL());
		// The tap is consumed even when there is no listener, so a link tap never reaches the
		// default link action.
		return true;
	}
}
