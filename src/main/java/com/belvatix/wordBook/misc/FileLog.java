/*
 * Both log overloads have empty bodies, so calls do nothing. dateFormat renders the current time
 * as yy/MM/dd hh:mm:ss with a 12-hour hour field.
 */
package com.belvatix.wordBook.misc;

import android.content.Context;
import android.text.format.DateFormat;

public class FileLog {
	public static void log(Context context, String msg) {
	}

	public static void log(Context context, String tag, String msg) {
	}

	static String dateFormat() {
		final CharSequence sdate = DateFormat.format("yy/MM/dd hh:mm:ss",
				System.currentTimeMillis());
		return sdate.toString();
	}
	
}
