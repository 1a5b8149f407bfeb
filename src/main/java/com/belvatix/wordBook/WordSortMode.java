package com.belvatix.wordBook;

/**
 * Word Sort Mode
 */
public enum WordSortMode{
	Alphabet, Date,  
}
