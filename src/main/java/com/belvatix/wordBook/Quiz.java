/*
 * Holds one multiple-choice question: a list of word options, which one is the answer, and which
 * options the player has marked. Options and the answer index come from the constructor and can be
 * rebuilt later with clear, addOption and setAnswerIndex.
 */
package com.belvatix.wordBook;

import java.util.ArrayList;

//--------------------------------------------------------
//	기 능: 퀴즈 설정.
//--------------------------------------------------------
class Quiz {
	private ArrayList<Word> options;
	private int answerIndex;
	/**
	 * Fixed at four slots, so mark indices must be 0 to 3 or the array access throws.
	 */
	private boolean[] marks = new boolean[4];
	private int markCount;
	
	public Quiz(ArrayList<Word> words) {
		// Keeps the caller's list itself, so clear and addOption change that same list.
		this.options = words;
		// A random position in 0..size-1; an empty list gives 0, and getAnswer would then fail.
		this.answerIndex = (int)(Math.random() * words.size());
	}

	/**
	 * The count, marks and options are reset; answerIndex keeps its value.
	 */
	public void clear() {
		markCount = 0;
		marks = new boolean[4];
		options.clear();
	}

	public void setAnswerIndex(int index) {
		answerIndex = index;
	}

	public int getAnswerIndex() {
		return answerIndex;
	}

	public void addOption(Word word) {
		options.add(word);
	}
	
	public void setMark(int index) {
		// Marking the same option twice counts it once.
		if (!marks[index]) {
			marks[index] = true;
			markCount++;
		}
	}

	public int getMarkCount() {
		return markCount;
	}

	public boolean isMarked(int index) {
		return marks[index];
	}
	
	public Word getOption(int index) {
		return options.get(index);
	}

	public ArrayList<Word> getOptions() {
		return options;
	}
	
	public Word getAnswer() {
		// Throws if answerIndex is outside the current options, e.g. after clear without re-adding
		// options.
		return options.get(answerIndex);
	}
}
