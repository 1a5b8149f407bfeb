/*
 * Common contract for a word list: lookups by id, spelling, prefix or index, edits, counts, and a
 * sort order of alphabet or date.
 */
package com.belvatix.wordBook;

import android.database.Cursor;

public interface IWordContainer
{
	public enum SortMode { Alphabet, Date };
	
	void setSortMode(SortMode sortMode) ;
	int getTotalCount() ;
	int getUncheckedCount();
	
	Cursor getWordsWithPrefix(String prefix);
	Word getWordById(long id) ;
	Word getWordBySpell(String strWord);
	String getName();
	Word getWordAt(int index);

	void removeWord(long id) ;
	void updateWord(Word word) ;
	long getId();
	Word addWord(Word word);
}
