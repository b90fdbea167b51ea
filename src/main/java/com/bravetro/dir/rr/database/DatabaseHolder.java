/*
 * Keeps one process-wide database handle and reopens it through DatabaseHelper whenever it is null
 * or closed. Because the method is synchronized, concurrent callers share a single open.
 */
package com.bravetro.dir.rr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public final class DatabaseHolder {
	private static SQLiteDatabase database;
	
	public static synchronized SQLiteDatabase getSQLiteDatabase(Context context) {
		if (database == null || !database.isOpen()) {
			try {
				database = new DatabaseHelper(context).getWritableDatabase();
				Log.w("DB", "Database.getSQLiteDatabase() -> opened!");
			} catch (SQLiteException e) {
				Log.e("DB", "Database.getSQLiteDatabase()", e);
			} catch (NullPointerException e) {
				Log.e("DB", "Database.getSQLiteDatabase()", e);
			}
		}
		if (database != null) {
			// This diagnostic runs only when a closed handle is about to be returned.
			if (!database.isOpen()) {
				Log.w("DB", "MyApp.getSQLiteDatabase()"
						+ " -> isOpen: " + database.isOpen()
						+ ", isDbLockedByOtherThreads: " + database.isDbLockedByOtherThreads()
						+ ", isDbLockedByCurrentThread: " + database.isDbLockedByCurrentThread());
			}
		}
		return database;
	}
}
