/*
 * Keeps a word list in the database named "history" with container id 0, where each new lookup
 * becomes the newest row and the checked flag marks favorites. Lookups can also be copied into the
 * auto-copy folders whose ids WordManager holds. History queries return at most 200 rows; favorite
 * queries have no limit.
 */
package com.belvatix.wordBook;

import android.database.Cursor;

public class HistoryList extends WordContainer
{
	private static final String DB_NAME = "history";

	public HistoryList(WordContainerManager manager)
	{
		super(manager, 0L, DB_NAME);
		dbName = DB_NAME;
	}

	@Override
	public void updateCountInfo()
	{
		updateCountInfoValues();
	}

	public void removeAllUncheckedWords()
	{
		// Leaves only favorites, then refreshes the counts.
		String sql = "delete from word where checked=0";
		db.execSQL(sql);
		updateCountInfo();
	}

	/**
	 * A repeated spelling is deleted and re-added, so it gets a new, larger _id and sorts first by
	 * Date. Its checked flag carries over, and its old meaning fills in only when the new one is
	 * null or empty.
	 */
	public Word addHistory(Word word)
	{
		Word oldWord = getWordBySpell(word.spell);
		if (oldWord != null)
		{
			word.checked = oldWord.checked;
			removeWord(oldWord.id);
			if (word.mean == null || word.mean.length() == 0)
				word.mean = oldWord.mean;
		}

		return addWord(word);
	}
	
	private boolean addToContainerIfNotExist(WordContainer con, Word word) {
		boolean copied = false;
		
		// Spelling decides duplicates, so a word already present is neither added nor recounted.
		if (con.getWordBySpell(word.spell) == null) {
			con.addWord(word, true, false);
			con.updateCountInfo();
			copied = true;
		}
		
		return copied;
	}

	/**
	 * There are two independent targets: the general folder when its id is positive and either
	 * favoriteOn is false or the word is checked, and the favorites folder when the word is
	 * checked and its id is positive. Returns true if either insert happened; e.g. favoriteOn true
	 * and an unchecked word copy nothing.
	 */
	public boolean autoCopyFolder(Word word, boolean favoriteOn) {
		boolean copied = false;
		
		WordManager wm = WordManager.instance();
		if (wm.autoCopyFolderId > 0 && (!favoriteOn || word.checked)) {
			WordContainerManager wcm = wm.getWordContainerManager();
			WordContainer con = wcm.getWordContainerById(wm.autoCopyFolderId);
			if (con != null)
			{
				con.open();
				copied |= addToContainerIfNotExist(con, word);
				con.close();
			}
		}

		if (word.checked && WordManager.instance().autoCopyFavoritesFolderId > 0) {
			WordContainerManager wcm = wm.getWordContainerManager();
			WordContainer con = wcm.getWordContainerById(wm.autoCopyFavoritesFolderId);
			if (con != null) {
				con.open();
				copied |= addToContainerIfNotExist(con, word);
				con.close();
			}
		}
		
		return copied;
	}

	private Word addHistory(String strSourceWord)
	{
		Word word = getWordBySpell(strSourceWord);
		String meaning = "";
		boolean bChecked = false;

		if (word != null)
		{
			removeWord(word.id);
			meaning = word.mean;
			bChecked = word.checked;
		}

		word = new Word(strSourceWord, meaning);
		word.checked = bChecked;

		return addWord(word);
	}

	public Cursor getList(boolean bFavorite, IWordContainer.SortMode sortMode)
	{
		return (bFavorite) ? getFavoriteList(sortMode) : getHistoryList(sortMode);
	}

	public Cursor getHistoryList(IWordContainer.SortMode sortMode)
	{
		String sql;

		if (sortMode == IWordContainer.SortMode.Alphabet)
		{
			sql = "select _id,spelling,meaning,phonetic,checked from word order by spelling limit 0, 200";
		}
		else if (sortMode == IWordContainer.SortMode.Date)
		{
			sql = "select _id,spelling,meaning,phonetic,checked from word order by _id desc limit 0, 200";
		}
		else
			throw new Error("invalid sortmode");

		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	public Cursor getFavoriteList(IWordContainer.SortMode sortMode)
	{
		String sql;

		if (sortMode == IWordContainer.SortMode.Alphabet)
		{
			sql = "select _id,spelling,meaning,phonetic,checked from word where checked=1 order by spelling";
		}
		else if (sortMode == IWordContainer.SortMode.Date)
		{
			sql = "select _id,spelling,meaning,phonetic,checked from word where checked=1 order by _id desc";
		}
		else
			throw new Error("invalid sortmode");
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	public int getCount(boolean bFavor)
	{
		return (bFavor) ? this.getCheckedCount() : this.getCount();
	}

}
