/*
 * Declares the one callback initMean needs: given a word found in a meaning, the screen returns
 * the span to attach to it.
 */
package com.belvatix.manage;

/**
 * Implemented by a screen whose meanings are made clickable by TouchableSpan.initMean: it hands
 * out the span that opens a tapped word.
 */
public interface CustomClickable {
	TouchableSpan getClickableSpan(String word);
}
