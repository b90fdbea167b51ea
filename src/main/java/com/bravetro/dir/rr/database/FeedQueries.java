/*
 * Builds the SQL reads and inserts for the feed and item tables. queryItems and queryFeeds return
 * raw cursors whose column positions are fixed. insertFeed flattens a Feed's county list into text
 * and its locations into one averaged coordinate, and insertCategory stores a Category. Table
 * names and order strings are spliced into the SQL unescaped.
 */
package com.bravetro.dir.rr.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.bravetro.dir.util.StringHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class FeedQueries {
	
	public static Cursor queryItems(SQLiteDatabase db, String table_name, int which) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append("_id" + ", ");
		query.append("title" + ", ");
		// which is emitted as a literal column, so every row carries the same queryId. For
		// example, queryItems(db, "tableCountries", 12) yields rows of (_id, title, 12, itemId),
		// with itemId becoming queryParam.
		query.append(which + ", ");//which = queryId
		query.append("itemId" + " ");//parameter
		query.append("FROM " + table_name);
		query.append(" ORDER BY " + "_id" + " ASC");
	       
		return db.rawQuery(query.toString(), null);
	}
	
	public static Cursor queryFeeds(SQLiteDatabase db, String table_name, String order) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append("_id" + ", ");
		query.append("source" + ", ");
		// Columns are positional: the literals 'audio/mpeg', NULL and 0 fill slots the feed tables
		// don't store.
		query.append("'audio/mpeg'" + ", ");
		query.append("feedName" + ", ");
		query.append("counties" + ", ");
		query.append("bottomText" + ", ");
		query.append("NULL" + ", ");
		query.append("genre" + ", ");
		query.append("'audio/mpeg'" + ", ");
		query.append("bitrate" + ", ");
		query.append("0" + " ");
	    query.append("FROM " + table_name);
	
		//where
		String where = null;
		if (!StringHelper.isEmpty(where)) query.append(" WHERE " + where);
		
		// A null or empty order falls back to insertion order by _id.
		if (!StringHelper.isEmpty(order)) {
			query.append(" ORDER BY " + order);
		} else query.append(" ORDER BY " + "_id" + " ASC");
		
		return db.rawQuery(query.toString(), null);
	}
	
	public static boolean insertFeed(SQLiteDatabase db, String table_name, Feed feed, long timeStamp) {
		boolean success = false;
		
		if (feed == null) return success;
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("feedId", feed.feed_id);
		initialValues.put("feedName", feed.feed_name);
		initialValues.put("genre", feed.genre);
		initialValues.put("bitrate", feed.bitrate);
		initialValues.put("listeners", feed.listeners);
		
		// counties and locations must be non-null because isEmpty is called on them first. An
		// empty county list leaves the column at its '' default, and empty locations leave
		// latitude and longitude NULL.
		if (!feed.counties.isEmpty()) {
			final ArrayList counties = feed.counties;
			String temp = null;
			if (counties != null && counties.size() > 0) {
				temp = counties.toString();
				// A list's toString gives "[A, B]", and trimming the first and last characters
				// stores "A, B".
				temp = temp.substring(1, temp.length() - 1);
			}
			initialValues.put("counties", temp);
		}
				
		if (!feed.locations.isEmpty()) {
			double lat = 0;
			double lon = 0;
			Iterator locs = feed.locations.iterator();
			Location loc = null;
			while (locs.hasNext()) {
				loc = (Location)locs.next();
				lat += loc.getLatitude();
				lon += loc.getLongitude();
			}
			// This takes the plain mean of the points; for example, (40, -75) and (42, -77)
			// average to (41, -76).
			lat = lat / feed.locations.size();
			lon = lon / feed.locations.size();
			
			initialValues.put("latitude", lat);
			initialValues.put("longitude", lon);
		}
			
		initialValues.put("source", feed.source);
		initialValues.put("bottomText", feed.bottomText);
		initialValues.put("timeStamp", timeStamp);
	
		if (db != null) {
			// insert returns the new row id, or -1 on failure, so only a positive id counts as
			// success; a null db returns false.
			success = db.insert(table_name, null, initialValues) > 0;
		}
	    return success;
	}
	
	/**
	 * Stores one country, state or county; title and itemId are what queryItems reads.
	 */
	public static boolean insertCategory(SQLiteDatabase db, String table_name, Category category, long timeStamp) {
		// category must be non-null; a null value fails on the first field read.
		ContentValues initialValues = new ContentValues();
		initialValues.put("title", category.name);
		initialValues.put("itemId", category.id);
		initialValues.put("timeStamp", timeStamp);
		
		return db.insert(table_name, null, initialValues) > 0;
	}
}
