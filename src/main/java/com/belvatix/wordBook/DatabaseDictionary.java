/*
 * Serves read-only word lookups from a bundled database through SQLiteAssetHelper, which prepares
 * the file from the app assets before it is first opened. The constructor opens one readable
 * connection, turns on case-sensitive LIKE for it and caches the word count, and every method
 * reuses that connection. Lookups by id or spelling return a Word whose fourth field is the
 * phoenix column, or an empty string when hasPhonetic is false. The caller must close the cursors
 * returned by list queries.
 */
package com.belvatix.wordBook;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseDictionary extends SQLiteAssetHelper {

	/**
	 * Schema version handed to SQLiteAssetHelper, which compares it with the version of the
	 * installed file.
	 */
	private static final int DATABASE_VERSION = 2;
	private SQLiteDatabase db;
	/**
	 * When false, queries select a constant '' in place of the phoenix column, for databases that
	 * lack that column.
	 */
	private boolean hasPhonetic;
	private int totalCount;
	
	public DatabaseDictionary(Context context, String databaseName) {
		this(context, databaseName, null, true);
	}
	
	public DatabaseDictionary(Context context, String databaseName, boolean hasPhonetic) {
		this(context, databaseName, null, hasPhonetic);
	}
	
	public DatabaseDictionary(Context context, String databaseName, String orgDatabaseName, boolean hasPhonetic) {
		super(context, databaseName, orgDatabaseName, null, DATABASE_VERSION);
		this.hasPhonetic = hasPhonetic;
		init();
	}
	
	private void init() {
		db = getReadableDatabase();
		// Case-sensitive LIKE is a per-connection setting, so it is set once on the connection
		// that every later query uses. With it on, "App%" no longer matches "apple".
		db.execSQL("PRAGMA case_sensitive_like=ON");
		totalCount = getTotalCount();
	}
		
	private int getTotalCount() {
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

		// The offset falls in [0, totalCount). An empty table gives offset 0, no row and a null
		// result.
		int offset = (int) (Math.random() * totalCount);
		// Only three columns are read, so the phonetic field of the returned Word stays unset.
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
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		String sqlSelect[] = { "id", "spelling", "meaning" };
		String sqlTables = "word";
		
		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, null, null, null, null, null);
		c.moveToFirst();
		
		return c;
	}
	
	public Word getWordById(long id) {
		// The fourth column is either phoenix or the constant '', so reading index 3 below always
		// finds a column.
		Cursor cur = db.rawQuery((hasPhonetic ? "select id,spelling,meaning,phoenix from word where id=" :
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
	public Cursor getPrefixWords(String prefix) {
		String[] selectionArgs={prefix + "%"};
		// The id column is aliased to _id because Android's cursor adapters require a column with
		// that name.
		String sql = "select id as _id,spelling,meaning from word where spelling like ?";
		Cursor cur = db.rawQuery(sql, selectionArgs);
		
		if(cur != null) cur.moveToFirst();
		
		return cur;
	}
	
	
	public Cursor getPrefixWords(String prefix, int limit) {
		String[] selectionArgs={prefix + "%"};
		// At most limit rows. Unlike the one-argument form, this cursor is not moved to its first
		// row.
		Cursor cur = db.rawQuery("select id as _id,spelling,meaning from word where spelling like ? limit 0," + limit, selectionArgs);
		
		return cur;
	}

	public Word getWordBySpell(String spell) {
		String[] selectionArgs={spell};
		Cursor cur = db.rawQuery(hasPhonetic ? "select id,spelling,meaning,phoenix from word where spelling=?" :
												"select id,spelling,meaning,'' from word where spelling=?", selectionArgs);
	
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

}
