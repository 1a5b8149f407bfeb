/*
 * Keeps a single date string in a one-table SQLite database and says whether today still falls on
 * or before it. retrieveData reads the newest row, and checkComfirmDate takes that string as it
 * is. A caller reads first and passes the result straight on, so an empty table (null) and a
 * malformed string both end in false.
 */
package com.belvatix.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date until which the start-up interstitial is not shown (a temporary ad removal), kept in
 * one row of its own database. Nothing in the app stores a date, so the check fails until one is.
 */
public class DBDateCheck extends SQLiteOpenHelper {
	private static final String TABLE = "confirm_date";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	public DBDateCheck(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// retrieveData takes the row with the highest _id, so a later insert replaces an earlier
		// date without deleting it.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, date TEXT)");
	}

	/**
	 * Nothing is migrated, so a version bump keeps the old table exactly as it was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The stored date, or null when none is stored. */
	public String retrieveData() {
		Cursor c = getReadableDatabase().rawQuery("SELECT date FROM " + TABLE + " ORDER BY _id DESC LIMIT 1", null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
			// Closing the helper after every read means each call opens the database afresh.
			close();
		}
	}

	/** True while today is on or before the given date (yyyy-MM-dd). */
	public boolean checkComfirmDate(String date) {
		if (date == null)
			return false;
		try {
			Date until = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
			String today = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
			// Today is formatted and parsed back so its time of day is dropped, which lets a
			// stored date equal to today still count; only a stored date before today returns
			// false.
			return !new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(today).after(until);
		} catch (ParseException e) {
			// A string that does not parse as yyyy-MM-dd counts as expired instead of throwing.
			return false;
		}
	}
}
