/*
 * Provides a read-only word dictionary stored in an SQLite file that is copied from the app
 * assets. It answers lookups by id, exact spelling, spelling prefix or wildcard, meaning substring
 * and random pick. The constructor compares the on-device file's user_version with the requested
 * version. If the file is missing or older, the constructor copies the asset over it and stamps
 * the new version, then opens it and caches the row count that randomWord uses. Every query checks
 * _isValid first and returns null once setup has failed or close has run. The caller owns any
 * cursor returned by the prefix and search methods.
 */
package com.belvatix.wordBook;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBDictionary {
	/**
	 * Cleared when the install or the first count fails, and by close. While it is false, every
	 * query method returns null.
	 */
	private boolean _isValid = true;
	private SQLiteDatabase db;
	private DBHelper dbHelper;
	/**
	 * Row count of the word table, read once during construction. randomWord draws its offsets
	 * from [0, totalCount).
	 */
	private int totalCount;

	public DBDictionary(Context context, String dbName, int version, String orgDbFileName) {
		// The application context is kept instead of the caller's, so the helper's reference is
		// not tied to a single screen.
		context = context.getApplicationContext();
		dbHelper = new DBHelper(context, dbName, null, version);
		Utils.log("version=" + version);
		_isValid = checkDatabase(context.getDatabasePath(dbName).getAbsolutePath(), version);

		if(!_isValid) {
			try {
				// Opening and closing through the helper lets it create or upgrade the file first.
				// Its onCreate and onUpgrade only flag the helper, so the asset copy that follows
				// supplies the real content. Any failure here is ignored.
				db = dbHelper.getReadableDatabase();
				db.close();
			}
			catch(Exception e) {
			}
			try {
				DBDictionary.install(context, orgDbFileName, dbName, true);
			}
			catch(IOException e) {
				Utils.log(e.toString());
				dbHelper.close();
				dbHelper = null;
				_isValid = false;
				return;
			}	

			// Stamping user_version lets checkDatabase treat the copied file as current on the
			// next launch, and keeps the helper from seeing it as older than the version it was
			// built with.
			setDatabaseVersion(context, dbName, version);
		}

		// Reached both when the file was already current and after a successful copy.
		_isValid = true;
		db = dbHelper.getReadableDatabase();
		
		try {
			// If the count fails, for example because the file has no word table, the dictionary
			// is marked invalid instead of throwing from the constructor.
			totalCount = getTotalCount();
			Utils.log(dbName + "=" + totalCount);
		}
		catch(Exception e) {	
			dbHelper.close();
			dbHelper = null;
			_isValid = false;
			return;
		}	
	}
	
	// true only if the database exists and is at least the requested version
	private boolean checkDatabase(String orgDatabasePath, int version) {
		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase.openDatabase(orgDatabasePath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}
		
		int currVersion;
		
		try {
			// If openDatabase failed, checkDB is still null here, so getVersion throws and the
			// catch reports the database as missing.
			currVersion = checkDB.getVersion();
		}
		catch(Exception e) {
			return false;
		}
		

		if (checkDB != null) {
			checkDB.close();
		}

		// Requesting version 3 when the file holds 2 gives false and forces a reinstall. A file at
		// version 3 or 4 is kept.
		return version <= currVersion && checkDB != null;
	}
	
	private void setDatabaseVersion(Context context, String dbName, int version) {
		File databaseFile = context.getDatabasePath(dbName);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("PRAGMA user_version = " + version);
		db.close();
	}
	
	public boolean isValid() { return _isValid; }
	
	/**
	 * Copies the asset byte for byte over the app's database path in 1 KB chunks. When
	 * forceInstall is false, an existing file is left as it is. When it is true, the file is
	 * overwritten. An IOException from opening or reading the asset propagates to the caller.
	 */
	public static void install(Context context, String orgFileName, String dbName, boolean forceInstall) throws IOException {
		Utils.log("install database " + dbName);
		
		File newDatabase = context.getDatabasePath(dbName);
		if(!forceInstall && newDatabase.exists()) {
			LogUtil.log("exist database");
			return;
		}
		
	    InputStream is = context.getAssets().open(orgFileName);
	    FileOutputStream newDatabaseOs = null;
	    // Both streams are closed whether the copy succeeds or throws.
	    try {
	    	newDatabaseOs = new FileOutputStream(newDatabase);
	    
	    	byte[] buf = new byte[1024];
	    	int read;
	    	// read returns -1 at end of stream. For a non-empty buffer it never returns 0, so this
	    	// loop runs until the whole asset has been copied.
	    	while ((read=is.read(buf)) > 0) {
	    		newDatabaseOs.write(buf,0,read);
	    	}
	    
	    	newDatabaseOs.flush();
	    } finally {
	    	if (newDatabaseOs != null)
	    		newDatabaseOs.close();
	    	is.close();
	    }
	    
	    Utils.log("install success=" + newDatabase.length());
	}
	
	/**
	 * Closing the helper also closes db, which the helper opened. After that, every query returns
	 * null because _isValid is false.
	 */
	public void close() {
		if(dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		
		_isValid = false;
	}
	
	public void dispose() {
		this.close();
	}
	
	public Word getWordById(long id) {
		Word retWord = null;
		
		if(_isValid) {
			Cursor cursor = db.rawQuery("select _id,spelling,meaning,phonetic from word where _id=" + id, null);
	          
			// Only the first matching row is read. An unknown id leaves retWord null.
			if(cursor != null && cursor.getCount()>0) {
				cursor.moveToFirst();
				retWord = new Word();
				retWord.id = cursor.getInt(0);
				retWord.spell = cursor.getString(1);
				retWord.mean = cursor.getString(2);
				retWord.phonetic = cursor.getString(3);
			}
			
			if(cursor != null) cursor.close();
		}
		
		return retWord;
	} 
	
	public Cursor getPrefixWords(String prefix) {
		Cursor cursor = null;
		
		if(!_isValid)
			return null;

		// The trailing % turns this into a prefix match: "app" matches both "app" and "apple". Any
		// % or _ in the prefix also acts as a wildcard.
		String[] selectionArgs={prefix + "%"};
		cursor = db.rawQuery("select _id,spelling,meaning,phonetic from word where spelling like ?", selectionArgs);
		
		if(cursor != null) {
			 // Here the cursor is moved to the first row before it is returned. The limited
			 // overloads return their cursor unmoved.
			 cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor getPrefixWords(String prefix, int count, boolean isWildCard) {
		Cursor res = null;
		
		if(!_isValid)
			return null;
		
		// In wildcard mode, ? matches one character (_) and * matches any run (%), and the pattern
		// must cover the whole spelling. For example, "a?t*" becomes "a_t%", which matches "art"
		// and "attic" but not "cat". Input without ? or * falls back to a plain prefix search.
		if(isWildCard && (prefix.contains("?") || prefix.contains("*"))) {
			String patt = prefix.replace("?", "_")
								.replace("*", "%");
			
			String[] selectionArgs={patt};
			// "limit 0," + count is SQLite's offset,count form, so at most count rows are
			// returned, starting from the first.
			res = db.rawQuery("select _id,spelling,meaning,phonetic from word where spelling like ? limit 0," + count, selectionArgs);
		}
		else {
			res = getPrefixWords(prefix, count);
		}
		
		return res;
	}
	
	public Cursor getPrefixWords(String prefix, int count) {
		Cursor res = null;
		
		if(!_isValid)
			return null;
		
		String[] selectionArgs={prefix + "%"};
		res = db.rawQuery("select _id,spelling,meaning,phonetic from word where spelling like ? limit 0," + count, selectionArgs);
		
		return res;
	}
	
	public Cursor getMeanContainedWords(String part, int count) {
		Cursor res = null;
		
		if(!_isValid)
			return null;
		
		// Matches the text anywhere inside the meaning column, for reverse lookup from a
		// definition.
		String[] selectionArgs={"%" + part + "%"};
		res = db.rawQuery("select _id,spelling,meaning,phonetic from word where meaning like ? limit 0," + count, selectionArgs);
		
		return res;
	}
	
	public Cursor getSearchWords(String prefix) {
		Cursor cursor = null;
		
		if(!_isValid)
			return null;

		// Unlike getPrefixWords, this matches the text anywhere in the spelling and has no row
		// limit.
		String[] selectionArgs={"%" + prefix + "%"};
		cursor = db.rawQuery("select _id,spelling,meaning,phonetic from word where spelling like ? ", selectionArgs);

		return cursor;
	}

	public Word getWordBySpell(String spell) {
		Word retWord = null;
		
		if(!_isValid)
			return null;

		String[] selectionArgs={spell};
		Cursor cursor = db.rawQuery("select _id, spelling,meaning,phonetic from word where spelling=?", selectionArgs);

		if(cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();
			retWord = new Word();
			retWord.id = cursor.getInt(0);
			retWord.spell = cursor.getString(1);
			retWord.mean = cursor.getString(2);
			retWord.phonetic = cursor.getString(3);
		}
		if(cursor != null) cursor.close();
		return retWord;
	}
	
	private int getTotalCount() {
		int res = 0;
		
		if(!_isValid)
			return res;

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
		
		if(!_isValid)
			return null;
		
		// Math.random is in [0,1), so with 100 words idx falls in 0..99 and "limit idx,1" picks
		// exactly one row. With zero rows idx is 0, the cursor is empty and the result is null.
		int idx = (int) (Math.random()*totalCount);
		Cursor cur = db.rawQuery("select _id,spelling,meaning,phonetic from word limit " + idx + ",1", null);
		
		if(cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			
			res = new Word();
			res.id = cur.getInt(0);
			res.spell = cur.getString(1);
			res.mean = cur.getString(2);
			res.phonetic = cur.getString(3);
		}
		
		if(cur != null) cur.close();
		
		return res;
	}
	
	/**
	 * Opens the file only. onCreate and onUpgrade leave the schema alone and just clear isValid,
	 * because the content comes from the copied asset.
	 */
	class DBHelper extends SQLiteOpenHelper {
		public boolean isValid = true;
		
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
	 		super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase sqllitedatabase) {
			LogUtil.log("create db");
			isValid = false;
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqllitedatabase, int oldVersion, int newVersion) {
			LogUtil.log("upgrade db");
			isValid = false;
		}
	}
}
