/*
 * Keeps the MediaStore Files table on the external volume in step with files on storage. It can
 * ask the media scanner to scan a path, list indexed entries under a path prefix, and drop rows
 * whose files are gone. It can also insert a folder row, and read or set a row's format.
 * getFileUri is the shared lookup: it maps an exact DATA path to a content URI built from the
 * row's _ID, and both deleteViaContentProvider and changeToFolder rely on it.
 */
package com.belvatix.wordBook.misc;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.belvatix.wordBook.Utils;

import java.io.File;
import java.util.ArrayList;

public class MediaFileFunctions {
	/**
	 * Scans one path with no MIME type given, leaving the type to the scanner; the completion
	 * callback only logs the path and the resulting URI.
	 */
	public static void scanSDCard(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] {
				path
		}, null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				Log.i("ExternalStorage", "Scanned " + path + ":");
				Log.i("ExternalStorage", "-> uri=" + uri);
			}
		});
	}


	/**
	 * Matches rows with SQL LIKE on path followed by "%%". Each % matches any run of characters,
	 * so this is a prefix match, and any % or _ inside path also acts as a wildcard. A null
	 * resolver or a null cursor yields an empty array. An exception part way through the rows
	 * keeps the files gathered so far.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static File[] listMTPFiles(Context context, String path) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = null;
		ArrayList<File> fs = new ArrayList<File>();

		if (cr == null) {
			return new File[0];
		}

		uri = MediaStore.Files.getContentUri("external");
		Cursor cur = cr.query(uri, new String[] {
				MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA
		}, MediaStore.MediaColumns.DATA + " like ? ", new String[] {
				path + "%%"
		}, MediaStore.Files.FileColumns._ID);
		if (cur != null) {
			Utils.log("size=" + cur.getCount());
			try {
				while (cur.moveToNext()) {
					int col = cur.getColumnIndex(MediaStore.MediaColumns.DATA);
					String filepath = cur.getString(col);
					fs.add(new File(filepath));

					col = cur.getColumnIndex(MediaStore.Files.FileColumns._ID);
					cur.getLong(col);
				}
			} catch (Exception e) {
				Utils.log(Log.getStackTraceString(e));
			}
			cur.close();
		}
		return fs.toArray(new File[fs.size()]);
	}

	public static void checkDeletedSDCardFiles(Context context, String filepath) {
		File[] dbfiles = MediaFileFunctions.listMTPFiles(context, filepath);
		for (File f : dbfiles) {
			// Repeats the prefix test with startsWith because the LIKE query can also match paths
			// where wildcard characters stood in the prefix.
			if (!f.exists() && f.getAbsolutePath().startsWith(filepath)) {
				MediaFileFunctions
						.deleteViaContentProvider(context, f.getAbsolutePath());
			}
		}
	}

	/**
	 * Returns true only when the provider reports at least one deleted row. When a row is found
	 * but the delete throws or removes nothing, the file is deleted directly and false is still
	 * returned. When no row matches the path, nothing is deleted.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean deleteViaContentProvider(Context context,
			String fullname) {
		boolean deleted = false;

		Uri fileUri = getFileUri(context, fullname);
		if (fileUri != null) {
			try {
				ContentResolver cr = context.getContentResolver();
				Utils.log("delete" + fullname);
				// ContentResolver.delete returns the number of rows removed.
				if (cr.delete(fileUri, null, null) > 0) deleted = true;
			} catch (Throwable t) {

			}
			// fall back to deleting the file directly
			if (!deleted) {
				File f = new File(fullname);
				f.delete();
			}
		}
		return deleted;
	}

	/**
	 * Inserts a new row rather than updating one. DATE_MODIFIED is stored in whole seconds, for
	 * example 1500000000123 ms becomes 1500000000.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void addSDCardFolder(Context context, String fullname) {
		ContentValues values = new ContentValues();
		Uri external = MediaStore.Files.getContentUri("external");
		values.put(MediaStore.Files.FileColumns.DATA, fullname);
		// an MTP association is a folder
		values.put(MediaStore.Files.FileColumns.FORMAT, MtpConstants.FORMAT_ASSOCIATION);
		values.put(MediaStore.Files.FileColumns.DATE_MODIFIED,
				System.currentTimeMillis() / 1000);
		context.getContentResolver().insert(external, values);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void addSDCardFolderByName(Context context, String filename) {
		// Resolves filename relative to the external storage root before inserting.
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath();
		File f = new File(folder, filename);
		addSDCardFolder(context, f.getAbsolutePath());
	}

	/**
	 * Returns the FORMAT column of the first row, in _ID order, whose DATA equals fullpath. It
	 * returns -1 when the resolver is null, no row matches, the stored path differs, or reading
	 * throws.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int getFormat(Context context, String fullpath) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = null;

		if (cr == null) {
			return -1;
		}

		uri = MediaStore.Files.getContentUri("external");
		int format = -1;
		Cursor cur = cr.query(uri, new String[] {
				MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA,
				MediaStore.Files.FileColumns.FORMAT
		}, MediaStore.MediaColumns.DATA + " = ? ", new String[] {
				fullpath
		}, MediaStore.Files.FileColumns._ID);
		if (cur != null) {
			Utils.log("size=" + cur.getCount());
			try {
				if (cur.getCount() > 0) {
					cur.moveToFirst();

					int col = cur.getColumnIndex(MediaStore.MediaColumns.DATA);
					String filepath = cur.getString(col);
					// Case-sensitive exact comparison: a row whose stored path differs from the
					// argument yields -1.
					if (!filepath.equals(fullpath)) return -1;

					col = cur.getColumnIndex(MediaStore.Files.FileColumns._ID);
					cur.getLong(col);

					int mimeCol = cur.getColumnIndex(MediaStore.Files.FileColumns.FORMAT);
					Utils.log("mimeCol" + mimeCol);
					format = cur.getInt(mimeCol);
				}
			} catch (Exception e) {
				Utils.log(Log.getStackTraceString(e));
			}
			cur.close();
		}
		return format;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean changeToFolder(Context context, String fullpath) {
		boolean ret = false;
		Uri fileUri = getFileUri(context, fullpath);
		if (fileUri != null) {
			try {
				ContentResolver cr = context.getContentResolver();
				ContentValues values = new ContentValues();
				// an MTP association is a folder
				values.put(MediaStore.Files.FileColumns.FORMAT, MtpConstants.FORMAT_ASSOCIATION);
				cr.update(fileUri, values, null, null);
				ret = true;
			} catch (Throwable t) {
				Utils.log(Log.getStackTraceString(t));
			}
		}
		else{
			Utils.log("not found " + fullpath);
		}
		return ret;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Uri getFileUri(Context context, String fullname) {
		Uri rturi = null;
		try {
			ContentResolver cr = context.getContentResolver();
			if (cr == null) {
				return null;
			}
			Uri uri = MediaStore.Files.getContentUri("external");
			Cursor cur = cr.query(uri, new String[] {
					MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA
			}, MediaStore.MediaColumns.DATA + " = ? ", new String[] {
					fullname
			}, MediaStore.Files.FileColumns._ID);
			if (cur != null) {
				try {
					if (cur.getCount() > 0) {
						cur.moveToFirst();

						int col = cur.getColumnIndex(MediaStore.MediaColumns.DATA);
						String filepath = cur.getString(col);
						if (filepath.equals(fullname)) {
							col = cur.getColumnIndex(MediaStore.Files.FileColumns._ID);
							long fileid = cur.getLong(col);
							rturi = MediaStore.Files.getContentUri("external", fileid);
						}
					}
				} catch (Throwable t) {
					rturi = null;
				}
				cur.close();
			}
		} catch (Throwable t) {
			rturi = null;
		}

		return rturi;
	}
}
