/*
 * Holds one word's spelling, meaning and phonetic text, together with an id, a checked flag and a
 * list index, and offers two sort orders for lists of words. The string fields start empty, not
 * null, so a Word built without a meaning still prints and compares.
 */
package com.belvatix.wordBook;

import java.util.Comparator;

/**
 * 단어를 관리하는 Word Class 
 *
 */
public class Word {
	public String spell = "";		// 단어의 스펠링
	public String mean = "";			// 단어의 뜻
	public String phonetic = "";		// 발음기호
	public long id;				// 단어에 부여되는 고유 id 
	public boolean checked;		// 체크여부
	public int index;			// 순서목록에서 나타내는 순서
	
	public Word() {
	}
	public Word(String spell) {
		this.spell = spell;
	}
	public Word(String spell, String mean) {
		this.spell = spell;
		this.mean = mean;
	}
	public Word(String spell, String mean, String phonetic) {
		this.spell = spell;
		this.mean = mean;
		this.phonetic = phonetic;
	}
	public Word(long id, String spell, String mean) {
		this(spell, mean);
		this.id = id;
	}
	
	// 알파벳 포함여부
	public static boolean containsAlphabet(String spell) {
		for( int i=0; i<spell.length(); i++ ) {
			char ch = spell.charAt(i);
			if ( 'a' <= ch && ch <= 'z' || 'A' <= ch && ch <= 'Z') {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For new Word("apple") this gives "Word(0,apple,)", since id defaults to 0 and mean to "".
	 */
	public String toString() {
		return "Word("+id+","+spell+","+mean+")";
	}
	
	// 시간순으로 정렬
	static public Comparator<Word> dateComparator = new Comparator<Word>() {
		public int compare(Word word1, Word word2) {
			// Larger ids sort first: ids 5 and 3 give a value of 2, so compare returns -1 and 5
			// comes first.
			int value = (int) (word1.id - word2.id);
			return value == 0 ? 0 : value > 0 ? -1 : 1;
		}
	};
	// 알파벳순으로 정렬
	static public Comparator<Word> alphabetComparator = new Comparator<Word>() {
		public int compare(Word word1, Word word2) {
			// String.compareTo compares UTF-16 code units, so capitals sort before lowercase:
			// "Zoo" comes before "apple".
			return word1.spell.compareTo(word2.spell);
		}
	};
}
