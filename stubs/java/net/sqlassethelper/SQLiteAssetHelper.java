// Stand-in for the asset database helper under the package name the app imports, which is not
// served: it hands on to the served com.readystatesoftware.sqliteasset.SQLiteAssetHelper (2.0.1),
// which copies assets/databases/NAME into the app's databases on first open.
package net.sqlassethelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteAssetHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {
	/** storageDirectory: where the copy goes; null for the app's databases folder. */
	public SQLiteAssetHelper(Context context, String name, String storageDirectory,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, storageDirectory, factory, version);
	}
}
