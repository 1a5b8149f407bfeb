/*
 * Wraps two DBDictionary instances, each opened from its own bundled SQLite asset, and routes
 * lookups between them by script. A query whose first character is Hangul goes to hanEngDic, and
 * anything else goes to engHanDic. Lookups by id without a mode flag, and random picks, always use
 * engHanDic.
 */
package com.belvatix.wordBook;

import android.content.Context;
import android.database.Cursor;

public class EnglishDictionary
{
	private DBDictionary engHanDic;
	private DBDictionary hanEngDic;

	public EnglishDictionary(Context context)
	{
		engHanDic = new DBDictionary(context, "engkor", 20,
				"databases/engkor.sqlite");
		hanEngDic = new DBDictionary(context, "koreng", 22,
				"databases/koreng.sqlite");
	}

	public DBDictionary getEngHanDictionary()
	{
		return engHanDic;
	}

	public DBDictionary getHanEngDictionary()
	{
		return hanEngDic;
	}

	public void dispose()
	{
		engHanDic.dispose();
		hanEngDic.dispose();
	}

	public boolean isValid()
	{
		return engHanDic.isValid() && hanEngDic.isValid();
	}
	

    public static boolean isHangulCh(char c)
    {
        String block = Character.UnicodeBlock.of(c).toString();
        return( block.equals("HANGUL_JAMO") || block.equals("HANGUL_SYLLABLES") || block.equals("HANGUL_COMPATIBILITY_JAMO"));
    }
    
    public static boolean isHangul(String s)
    {
        // Only the first character is tested, so "a가" counts as non-Hangul; an empty string
        // returns false and is routed to engHanDic.
        return (s.length() != 0) ? isHangulCh(s.charAt(0)) : false;
    }

    public Word getWordById(long id)
    {
    	return engHanDic.getWordById(id);
    }
    
	/**
	 * True selects engHanDic and false selects hanEngDic; callers pass !isHangul(text), so Hangul
	 * input such as "사과" reaches hanEngDic.
	 */
	private DBDictionary getDictionary(boolean isEngMode)
	{
		return isEngMode ? engHanDic : hanEngDic;
	}
    public Word getWordById(long id, boolean isEngMode)
    {
    	return getDictionary(isEngMode).getWordById(id);
    }

	public Cursor getPrefixWords(String prefix)
	{
		return getDictionary(!isHangul(prefix)).getPrefixWords(prefix);
	}
	
	public Cursor getPrefixWords(String prefix, int limit)
	{
		return getDictionary(!isHangul(prefix)).getPrefixWords(prefix, limit);
	}

	public Word getWordBySpell(String key)
	{
		return getDictionary(!isHangul(key)).getWordBySpell(key);
	}

	public Word randomWord()
	{
		return engHanDic.randomWord();
	}

}
