/*
 * Routes every uncaught exception to FileLog with its stack trace, hands it to the previously
 * installed default handler, then exits with status 2.
 */
package com.belvatix.wordBook;

import android.app.Application;
import android.util.Log;

import com.belvatix.wordBook.misc.FileLog;

public class MyApplication extends Application {

	public MyApplication() {
		Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
	}

	private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			String stackTrace = Log.getStackTraceString(ex);
			FileLog.log(MyApplication.this, "APP", stackTrace);
			
			defaultUEH.uncaughtException(thread, ex);
			System.exit(2);
		}
	};
	/**
	 * Field initializers run before the constructor body, so this captures the earlier default
	 * handler before it is replaced.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void onCreate() {
		FileLog.log(this, "APP", "onCreate");
		// The stored language, before the first screen is built.
		SettingsActivity.changeLocale(this);
	}
}
