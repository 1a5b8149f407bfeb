/*
 * Provides word lookups over a bundled database prepared by SQLiteAssetHelper. Single-word lookups
 * and random picks read the word table, while prefix listings read the wordcon table, which also
 * carries checked and duplic columns. Each method asks the helper for its readable database on
 * demand instead of holding a connection, and the constructor only caches the word count for
 * randomWord. Single-word lookups fill a Word, using an empty string as the phonetic value when
 * hasPhoenix is false. The caller must close any cursor returned by a list method.
 */
package com.belvatix.wordBook;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseWordContainer extends SQLiteAssetHelper {

	private static final int DATABASE_VERSION = 2;
	private int totalCount;
	/**
	 * Decides whether the fourth selected column is the phoenix column or the constant ''.
	 */
	private boolean hasPhoenix;
	
	public DatabaseWordContainer(Context context, String databaseName) {
		this(context, databaseName, null, true);
	}
	
	public DatabaseWordContainer(Context context, String databaseName, boolean hasPhoenix) {
		this(context, databaseName, null, hasPhoenix);
	}
	
	public DatabaseWordContainer(Context context, String databaseName, String orgDatabaseName, boolean hasPhoenix) {
		super(context, databaseName, orgDatabaseName, null, DATABASE_VERSION);
		this.hasPhoenix = hasPhoenix;
		init();
	}
	
	private void init() {
		// Counting here opens the database, so the helper prepares the file during construction
		// instead of on the first lookup.
		totalCount = getTotalCount();
		Log.i("myapp", "totalCount=" + totalCount);
	}
	
	private int getTotalCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		int res = 0;
		Cursor cur = db.rawQuery("select count(*) from word", null);
		
		if(cur != null) {
			cur.moveToFirst();
			res = cur.getInt(0);
			cur.close();
		}
		
		return res;
	}
	
	public Word randomWord() {
		Word res = null;
		SQLiteDatabase db = this.getReadableDatabase();
		
		// The offset falls in [0, totalCount). A count of 0 gives offset 0 and an empty cursor, so
		// null is returned.
		int offset = (int) (Math.random()*totalCount);
		Cursor cur = db.rawQuery("select id,spelling,meaning from word limit " + offset + ",1", null);
		
		if(cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			res = new Word();
			res.id = cur.getInt(0);
			res.spell = cur.getString(1);
			res.mean = cur.getString(2);
		}
		
		if(cur != null) cur.close();
		
		return res;
	}
	
	public Cursor getWords() {
		SQLiteDatabase db = this.getReadableDatabase();	
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		String sqlSelect[] = { "id", "spelling", "meaning" };
		String sqlTables = "word";
		
		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, null, null, null, null, null);
		// The cursor is positioned on its first row before it is handed back.
		c.moveToFirst();
		
		return c;
	}
	
	public Word getWordById(long id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// The id is a long, so it is appended directly to the statement. A missing row yields
		// null.
		Cursor cur = db.rawQuery((hasPhoenix ? "select id,spelling,meaning,phoenix from word where id=" :
												"select id,spelling,meaning,'' from word where id=") + id, null);
	
		Word word = null;
		
		if(cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			word = new Word();
			word.id = cur.getInt(0);
			word.spell = cur.getString(1);
			word.mean = cur.getString(2);
			word.phonetic = cur.getString(3);
		}
		
		if(cur != null) cur.close();
		
		return word;
	}
	
	/**
	 * get the prefix match words
	 */
	public Cursor getPrefixWords(String prefix, String orderBy) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String[] selectionArgs={prefix + "%"};
		// orderBy is concatenated as is into the ORDER BY clause and must be a valid column
		// expression of wordcon, such as "spelling". Only the prefix is bound as a parameter.
		String sql = "select id as _id,spelling,meaning,phoenix,checked,duplic from wordcon where spelling like ? order by " + orderBy;
		Cursor cur = db.rawQuery(sql, selectionArgs);
		
		return cur;
	}
	
	public Cursor getPrefixWords(String prefix) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String[] selectionArgs={prefix + "%"};
		// Same listing as the two-argument form, with the order fixed to spelling.
		String sql = "select id as _id,spelling,meaning,phoenix,checked,duplic from wordcon where spelling like ? order by spelling";
		Cursor cur = db.rawQuery(sql, selectionArgs);
		
		return cur;
	}
	
	public Word getWordBySpell(String spell) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String[] selectionArgs={spell};
		// This exact-spelling lookup reads the word table, not wordcon, and returns null when
		// nothing matches.
		Cursor cur = db.rawQuery(hasPhoenix ? "select id, spelling,meaning,phoenix from word where spelling=?" :
											  "select id, spelling,meaning,'' from word where spelling=?", selectionArgs);
		Word word = null;
		
		if(cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			word = new Word();
			word.id = cur.getInt(0);
			word.spell = cur.getString(1);
			word.mean = cur.getString(2);
			word.phonetic = cur.getString(3);
		}
		
		if(cur != null) cur.close();
		
		return word;
	}
	
	public boolean addWord(Word word) {
		return false;
	}
}
