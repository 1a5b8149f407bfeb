/*
 * Accepts every insert and answers it with the next id appended to the request URI. Queries always
 * return an empty cursor, and updates and deletes change no rows. The app's registrations
 * therefore succeed, but nothing is kept.
 */
package com.belvatix.wordBook.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The host's part: a device's media store, which takes the folders and files the app registers
 * (Robolectric's own refuses the _data column that apps of this target SDK may still write).
 */
public class MediaStoreProvider extends ContentProvider {
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Ids count up from 1 in each instance: the first insert answers uri/1 and the next uri/2.
		// App.reset registers a new instance, so the count restarts there.
		return ContentUris.withAppendedId(uri, nextId++);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// With no projection, the empty cursor still has an _id column.
		return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
