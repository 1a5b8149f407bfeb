/*
 * Holds two fixed dictionary take counts, one for ENG and one for KOR.
 */
package com.belvatix.manage;

public class DistriManager {

    public final static int DICTIONARY_TAKE_COUNT_FOR_ENG = 20 ;

    public final static  int DICTIONARY_TAKE_COUNT_FOR_KOR = 22 ;
}
