/*
 * Opens the database file at schema version 2 and builds its seven tables: four feed tables that
 * share one column layout and three item tables that share another. onCreate builds them all.
 * onUpgrade first drops every user table listed in sqlite_master, so a version increase discards
 * all cached rows before the tables are rebuilt. Every table is created with IF NOT EXISTS, so
 * repeating a build leaves existing tables and rows alone.
 */
package com.bravetro.dir.rr.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {	
	
    public DatabaseHelper(Context context) {
        super(context, "RadioReference.db", null, 2);
    }   

	@Override
	public final void onCreate(SQLiteDatabase db) {
	    createTables(db);
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// When the new version is not higher, nothing is dropped and only missing tables are
		// created.
		if (newVersion > oldVersion) {
			dropAllTables(db);
			// Create Tables
			createTables(db);
		} else {
			onCreate(db);
		}
	}
		
	private static void createTables(SQLiteDatabase db) {
		// Create Feed Tables
	    createFeedTable(db, "tableTopFeeds");		
	    createFeedTable(db, "tableSearchFeeds");
	    createFeedTable(db, "tableBrowseFeeds");
	    createFeedTable(db, "tableLocalFeeds");
	    
		// Create Item Tables
	    createItemTable(db, "tableCountries");
	    createItemTable(db, "tableStates");
	    createItemTable(db, "tableCounties");
	}
	
	private static void createFeedTable(SQLiteDatabase db, String table_name) {
		StringBuilder query = new StringBuilder();
	    query.append("CREATE TABLE IF NOT EXISTS ");
	    query.append(table_name);
	    query.append(" (");
	    // The autoincrement _id keeps insertion order, which the queries use as their default
	    // sort.
	    query.append("_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,");
	    query.append("feedId" + " INTEGER,");
	    query.append("feedName" + " TEXT NOT NULL DEFAULT '',");
	    query.append("genre" + " TEXT NOT NULL DEFAULT '',");
	    query.append("bitrate" + " INTEGER,");
	    query.append("listeners" + " INTEGER,");
	    query.append("counties" + " TEXT NOT NULL DEFAULT '',");
	    // These hold the averaged feed location written by insertFeed; the local-feed query sorts
	    // by distance from them.
	    query.append("latitude" + " DOUBLE,").append("longitude" + " DOUBLE,");
	    query.append("source" + " TEXT NOT NULL DEFAULT '',");
	    query.append("bottomText" + " TEXT NOT NULL DEFAULT '',");
	    // Under SQLite's type rules, LONG gives NUMERIC affinity, so integer timestamps are stored
	    // as integers.
	    query.append("timeStamp" + " LONG);");
	        
	    db.execSQL(query.toString());
	}
	
	private static void createItemTable(SQLiteDatabase db, String table_name) {
		StringBuilder query = new StringBuilder();
	    query.append("CREATE TABLE IF NOT EXISTS ");
	    query.append(table_name);
	    query.append(" (");
	    query.append("_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,");
	    query.append("title" + " TEXT NOT NULL DEFAULT '',");
	    query.append("itemId" + " INTEGER,");
	    query.append("timeStamp" + " LONG);");
	        
	    db.execSQL(query.toString());
	}

	private static void dropAllTables(SQLiteDatabase db) {		
		// Drop Tables
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		while(c.moveToNext()) {
			String table_name = c.getString(0);
			// Both are tables that SQLite or Android maintain. sqlite_sequence cannot be dropped,
			// so skipping these keeps the loop from failing.
			if (!"android_metadata".equals(table_name) && !"sqlite_sequence".equals(table_name)) {
				db.execSQL("DROP TABLE IF EXISTS " + table_name);
			}
		}
		c.close();
	}
}
