/*
 * Keeps a back-stack of looked-up words in items and a bounded cache of WordItems so a rendered
 * meaning can be reused. add takes the cached object when one exists, so the same WordItem can sit
 * in both lists and appear in items more than once. updateEmbedWord ties these together: it
 * renders a word's meaning and records the result.
 */
package com.belvatix.wordBook.misc;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import com.belvatix.wordBook.Word;
import com.belvatix.wordBook.WordManager;

import java.io.Serializable;
import java.util.ArrayList;

public class WordHistory implements Serializable {

	public static class WordItem {
		public String word;
		public Spanned mean;

		public WordItem(String word, Spanned mean) {
			this.word = word;
			this.mean = mean;
		}
	}

	private ArrayList<WordItem> items = new ArrayList<WordHistory.WordItem>();
	private ArrayList<WordItem> cache = new ArrayList<WordHistory.WordItem>();
	/**
	 * Cache capacity; adding a 21st new word evicts the oldest cached entry at index 0.
	 */
	private int cacheSize = 20;

	public void clear() {
		items.clear();
	}

	public WordItem getWordItemFromCache(String word) {
		WordItem cacheItem = null;
		for (WordItem item : cache) {
			if (word.equals(item.word)) {
				cacheItem = item;
				break;
			}
		}
		return cacheItem;
	}

	public void add(String word) {
		WordItem item = getWordItemFromCache(word);
		if (item == null) {
			item = new WordItem(word, null);
			cache.add(item);
			if (cache.size() > cacheSize) cache.remove(0);
		}
		items.add(item);
	}

	public void setWordItemMean(String word, Spanned html) {
		WordItem item = getWordItemFromCache(word);
		// Precondition: the word must still be in the cache, otherwise item is null and this
		// throws.
		item.mean = html;
	}

	/**
	 * Drops the current top and returns the new top without removing it. For example, [a,b,c]
	 * becomes [a,b] and b is returned. With one entry, the list empties and null is returned.
	 */
	public WordItem back() {
		WordItem wordItem = null;
		int len = items.size();
		if (len > 0) {
			items.remove(len - 1);
			--len;
			if (len > 0) wordItem = items.get(len - 1);
		}
		return wordItem;
	}

	public int size() {
		return items.size();
	}

	public WordItem processBack(EditText tfKeyword) {
		WordItem backItem = null;
		WordManager wm = WordManager.instance();
		// history navigation only applies to dictionary 6
		if (wm.dictionary == WordManager.DIC_EMBED_EE) {
			WordItem item = back();
			if (item != null) {
				backItem = item;
				// A null field is allowed; the item is still returned.
				if (tfKeyword != null) tfKeyword.setText(item.word);
			}
		}
		return backItem;
	}

	public void resetWithFirstWord(String word) {
		clear();
		add(word);
	}

	/**
	 * Shows a word's meaning as clickable text, reusing the cached Spanned when present. Otherwise
	 * each {text} becomes a link whose target and label are that text, for example "{run away}"
	 * becomes <a href="run away">run away</a>. Newlines become <br/> before Html.fromHtml parses
	 * the result.
	 */
	public void updateEmbedWord(Word word, TextView tvMean, Context context, DicLinkMovementMethod movementMethod){
		WordItem cacheItem = getWordItemFromCache(word.spell);
		
		Spanned sp;
		if(cacheItem != null && cacheItem.mean != null) {
			sp = cacheItem.mean;
		}
		else{
			//make html
			String html = word.mean.replaceAll("\\{([\\w\\s\\.\\-'\"]+)\\}", "<a href=\"$1\">$1</a>")
					.replaceAll("\n", "<br/>");
			
			//to spanned
			sp = Html.fromHtml(html);

			// Only an uncached word is pushed onto the history and stored. A cached entry with no
			// meaning gets rendered but neither saved nor added to the history.
			if(cacheItem == null) {
				add(word.spell);
				setWordItemMean(word.spell, sp);
			}
		}
		tvMean.setText(sp);
		// Clickable plus the supplied movement method lets taps on the generated links be handled.
		tvMean.setClickable(true);
		tvMean.setMovementMethod(movementMethod);
	}
}
