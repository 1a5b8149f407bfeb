/*
 * Draws a word's spelling as fixed-size cells that wrap onto new rows, underlining every letter
 * a–z and drawing a character only where its mask flag is set. setWord must run before the mask
 * methods, because they read word and mask with no null check; draw and onMeasure tolerate a
 * missing word. setWord reveals non-letters, setMaskAlphabet reveals one guessed letter at a time,
 * isClear checks whether every flag is set, and coverAll and noneCoverAll set or clear every flag
 * at once.
 */
package com.belvatix.wordBook.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvatix.wordBook.Word;

public class SpellingView extends View {

	/**
	 * Cell width in pixels and the glyph baseline offset inside a cell; rows are 10 pixels taller
	 * than a cell.
	 */
	private int size = 40;
	private int cellHeight = size + 10;
	private Word word;
	/**
	 * One flag per character of word.spell; true means the character is drawn.
	 */
	private boolean[] mask;

	public SpellingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpellingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpellingView(Context context) {
		super(context);
	}

	public void setWord(Word w) {
		word = w;
		// A fresh array discards the previous word's revealed state.
		mask = new boolean[word.spell.length()];
		setMaskNonAlphabet();
		invalidate();
	}

	/**
	 * Also true for an empty spelling, since the loop never runs.
	 */
	public boolean isClear() {
		boolean clear = true;
		for (int i = 0; i < word.spell.length(); i++) {
			if (mask[i] == false) {
				clear = false;
				break;
			}
		}
		return clear;
	}

	public void coverAll() {
		for (int i = 0; i < word.spell.length(); i++) {
			mask[i] = true;
		}
		invalidate();
	}
	public void noneCoverAll() {
		for (int i = 0; i < word.spell.length(); i++) {
			mask[i] = false;
		}
		invalidate();
	}

	// Characters other than a-z are always shown
	private void setMaskNonAlphabet() {
		// Lowercasing lets upper-case letters count as letters too, so only digits, spaces,
		// punctuation and the like start out revealed.
		String spell = word.spell.toLowerCase();
		for (int i = 0; i < spell.length(); i++) {
			char ch = spell.charAt(i);
			if (ch < 'a' || ch > 'z')
				mask[i] = true;
			else
				mask[i] = false;
		}
	}

	/**
	 * The argument must be lower case to match the lowercased spelling. Returns true only if some
	 * still-hidden occurrence was revealed, so repeating a guess returns false.
	 */
	public boolean setMaskAlphabet(char alphabet) {
		boolean containsAlphabet = false;
		String spell = word.spell.toLowerCase();
		for (int i = 0; i < spell.length(); i++) {
			char ch = spell.charAt(i);
			if (ch == alphabet && mask[i] == false) {
				mask[i] = true;
				containsAlphabet = true;
			}
		}
		invalidate();
		return containsAlphabet;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = widthMeasureSpec;

		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingRight()
				- this.getPaddingLeft();
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingRight()
				- this.getPaddingLeft();

		int minh = 40;
		if (word != null) {
			int len = word.spell.length();
			// Math.max keeps at least one cell per row when the view is narrower than a cell.
			// Example: 200 px wide gives 5 cells per row; a 12-letter word needs ceil(12/5) = 3
			// rows, so 3 × 50 + 10 = 160 px.
			int line = Math.max(1, sizeWidth / size);
			minh = (int) Math.ceil(((float) len / (float) line)) * cellHeight + 10;
		}

		int h = minh;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(h,
				heightMeasureSpec));
	}

	Paint underLinePaint;
	Paint textPaint;

	@Override
	public void draw(Canvas canvas) {

		// The paints are built on the first draw and reused afterwards.
		if (underLinePaint == null) {
			underLinePaint = new Paint();
			underLinePaint.setColor(Color.BLUE);
			underLinePaint.setStrokeWidth(4.0f);
			textPaint = new Paint();
			textPaint.setTextSize(40f);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
		if (word == null)
			return;
		String s = word.spell;
		underLinePaint.setColor(Color.BLUE);
		int _x = 0, _y = 0;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (mask[i] == true) {
				canvas.drawText("" + ch, _x + size / 2, _y + size, textPaint);
			}
			ch = Character.toLowerCase(ch);
			if ('a' <= ch && ch <= 'z') {
				// The underline sits 80 − 26 = 54 px below the row's top, with 2 px trimmed from
				// each side of the cell.
				canvas.drawLine(_x + 2, _y + size * 2 - size * 2 / 3, _x + size - 2, _y + size * 2
						- size * 2 / 3, underLinePaint);
			}
			_x += size;
			// Wraps when the next cell would run past the view's width.
			if (_x + size > this.getWidth()) {
				_x = 0;
				_y += cellHeight;
			}
		}
	}

}
