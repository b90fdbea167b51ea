/*
 * Read-only content provider that serves directory lists. query maps the URI to a code through
 * DirectoryContract.matchUri. Once DownloadService reports ready, codes 0, 1, 8, 9 and 4 read feed
 * tables, codes 11 to 13 read item tables, and codes 5 and 10 are built in memory as
 * MatrixCursors; before that, or for an unknown code, query returns null. Item rows carry, as
 * queryId, the code for the next level: countries give 12, states 13 and counties 9. insert,
 * delete and update change nothing.
 */
package com.bravetro.dir.rr.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.bravetro.dir.MimeTypeBuilder;
import com.bravetro.dir.radioreference.DirectoryContract;
import com.bravetro.dir.radioreference.DownloadService;
import com.bravetro.dir.rr.database.DatabaseHolder;
import com.bravetro.dir.rr.database.FeedQueries;
import com.bravetro.dir.util.ParamParser;

public class DirectoryProvider extends ContentProvider {
	/**
	 * Being static, this lock serializes queries across all instances, including the shared
	 * database open.
	 */
	private static final Object cursorLock = new Object();
	
	/**
	 * These are parallel arrays: Genre rows carry queryId 10 (service categories) and Location
	 * rows carry 11 (countries).
	 */
	private static final String[] categoryNames = { "Genre", "Location" };
	private static final int[] categoryIds = { 10, 11 };
	private static final String[] serviceNames = {
		"Public safety", "Aircraft", "Rail",
		"Amateur Radio", "Marine", "Other",
		"Special", "Disaster Event"
	};
	/**
	 * This layout matches the four columns that queryItems returns, so both kinds of list read
	 * alike.
	 */
	private static final String[] cursorColumns = {
		"_id",
		"title",
		"queryId",
		"queryParam"
	};
	/**
	 * This allow-list is what a caller's sort terms are checked against before they are spliced
	 * into SQL.
	 */
	private static final String[] feedColumns = {
		"_id", "feedId", "feedName", "genre", "bitrate", "listeners",
		"counties", "latitude", "longitude", "source", "bottomText", "timeStamp"
	};
	
	/**
	 * Each comma-separated term must be a known column, optionally followed by ASC or DESC.
	 * "bitrate DESC, feedName" passes, while "abs(latitude)" fails. An empty string splits to one
	 * empty term, which also fails.
	 */
	private static boolean isColumnOrder(String order) {
		for (String term : order.split(",")) {
			String[] parts = term.trim().split("\\s+");
			if (parts.length > 2) return false;
			boolean known = false;
			for (String column : feedColumns) {
				if (column.equalsIgnoreCase(parts[0])) known = true;
			}
			if (!known) return false;
			if (parts.length == 2 && !"ASC".equalsIgnoreCase(parts[1]) && !"DESC".equalsIgnoreCase(parts[1])) return false;
		}
		return true;
	}
		
	private static String mimeType;
	static {
		MimeTypeBuilder builder = new MimeTypeBuilder();
		builder.mode = 2;
		builder.order = new int[] { 0, 5, 4, 1 };
		builder.randomOrder = new int[] { 0, 5, 4, 1 };
		mimeType = builder.build();
	}
	
	// 1. Category: Genres
	// 2. Category: Countries, States, Counties
	/**
	 * Builds a new cursor for each caller, since a caller reads it to its end and closes it.
	 */
	private static Cursor queryCategories() {
		// The capacity of 2 matches the two category rows.
		MatrixCursor cursor = new MatrixCursor(cursorColumns, 2);
		for (int i=0; i < categoryNames.length; i++) {
			MatrixCursor.RowBuilder builder = cursor.newRow();
			builder.add(Integer.valueOf(i+1));
			builder.add(categoryNames[i]);
			builder.add(Integer.valueOf(categoryIds[i])); 
			// queryParam is the row's zero-based index, while _id counts from 1.
			builder.add(Integer.valueOf(i)); 
		}
		return cursor;
	}
	
	// 1. Sub-category: Service Category
	private static Cursor queryServiceCategories() {
		MatrixCursor cursor = new MatrixCursor(cursorColumns, serviceNames.length);
		for (int i=0; i < serviceNames.length; i++) {
			MatrixCursor.RowBuilder builder = cursor.newRow();
			builder.add(Integer.valueOf(i+1));
			builder.add(serviceNames[i]);
			// Every service row carries queryId 8, which query answers from tableBrowseFeeds, and
			// queryParam runs from 1 to 8.
			builder.add(Integer.valueOf(8)); 
			builder.add(Integer.valueOf(i+1)); 
		}
		return cursor;
	}
	 
	@Override
	public boolean onCreate() {
		// There is no setup here; the database is opened lazily on the first query.
		return true;
	}
	
	@Override
	public String getType(Uri uri) {
		return mimeType;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		synchronized (cursorLock) {
			Cursor cursor = null;
			Context context = getContext().getApplicationContext();

			final int which = DirectoryContract.matchUri(uri);
			final String param = uri.getQuery();
			
			// A rejected sort order is dropped, so the default order for that code applies
			// instead.
			if (sortOrder != null && !isColumnOrder(sortOrder)) sortOrder = null;
			
			if (DownloadService.isReady()) {	     
				switch(which) {
					case 0:
					case 1:
					case 8:
					case 9:
						SQLiteDatabase db = DatabaseHolder.getSQLiteDatabase(context);
						if (db != null && db.isOpen()) {
							String table;
							switch(which) {
								case 0:
									table = "tableTopFeeds";
									break;
								case 1:
									table = "tableSearchFeeds";
									break;
								// Codes 8 and 9 both land here and read tableBrowseFeeds.
								default:
									table = "tableBrowseFeeds";
									break;
							}
							cursor = FeedQueries.queryFeeds(db, table, sortOrder);
						} else {
							Log.w("DirectoryProvider", "query() -> ERROR: Unable to open the database!");
						}
						break;
					case 5:
						cursor = queryCategories();
						break;
					case 10:
						cursor = queryServiceCategories();
						break;
					case 4:
						// param = lat=#.##&lon=#.##
						
						ParamParser parser = new ParamParser();
						// The query string is split on '=' and '&' into lat and lon values.
						parser.parse(param, "=&");
						
						db = DatabaseHolder.getSQLiteDatabase(context);
						if (db != null && db.isOpen()) {
							double latitude = parser.getDouble("lat");
							double longitude = parser.getDouble("lon");
							
							// This sorts by the sum of absolute degree differences. For lat=40 and
							// lon=-75 it yields "abs(latitude - (40.0)) + abs(longitude -
							// (-75.0))", and the parentheses keep negative values valid SQL. Rows
							// with NULL coordinates get a NULL key, which SQLite sorts first in
							// ascending order.
							if (sortOrder == null) sortOrder = "abs(latitude - (" + latitude + ")) + abs(longitude - (" + longitude + "))";
									
							cursor = FeedQueries.queryFeeds(db, "tableLocalFeeds", sortOrder);
						} else {
							Log.w("DirectoryProvider", "query() -> ERROR: Unable to open the database!");
						}
						break;
					case 11:
						db = DatabaseHolder.getSQLiteDatabase(context);
						if (db != null && db.isOpen()) {
							// Country rows carry queryId 12, the code that lists states.
							cursor = FeedQueries.queryItems(db, "tableCountries", 12);
						} else {
							Log.w("DirectoryProvider", "query() -> ERROR: Unable to open the database!");
						}
						break;
					case 12:
						db = DatabaseHolder.getSQLiteDatabase(context);
						if (db != null && db.isOpen()) {
							cursor = FeedQueries.queryItems(db, "tableStates", 13);
						} else {
							Log.w("DirectoryProvider", "query() -> ERROR: Unable to open the database!");
						}
						break;
					case 13:
						db = DatabaseHolder.getSQLiteDatabase(context);
						if (db != null && db.isOpen()) {
							// County rows carry queryId 9, which reads tableBrowseFeeds.
							cursor = FeedQueries.queryItems(db, "tableCounties", 9);
						} else {
							Log.w("DirectoryProvider", "query() -> ERROR: Unable to open the database!");
						}
						break;
					// Unmatched codes leave cursor null, so the caller receives null.
					default:
						Log.w("DirectoryProvider", "query() -> ERROR: Invalid Uri request!");
				}
			}
			return cursor;
		}
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// No writes are supported: insert gives null, delete 0 and update -1.
		return null;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return (-1);
	}
}
