/*
 * Defines one content URI per directory query under a single provider authority and gives each an
 * integer code. matchUri turns an incoming URI into its code, and uriForCode, tableForCode and
 * feedKindForCode turn a code back into a URI, a cache table name and a feed kind. Codes 2, 3, 6
 * and 7 are never used. An unmatched URI yields -1, which each lookup maps to its default (null,
 * null or 0). The codes in the matcher and in all three switches must stay in step.
 */
package com.bravetro.dir.radioreference;

import android.content.UriMatcher;
import android.net.Uri;

import com.bravetro.dir.BaseProvider;

public final class DirectoryContract extends BaseProvider {
	public static final Uri baseUri = Uri.parse("content://com.bravetro.dir.rr.provider.DirectoryProvider");
	public static final Uri topHitsUri = Uri.withAppendedPath(baseUri, "top_hits");
	public static final Uri searchUri = Uri.withAppendedPath(baseUri, "search");
	public static final Uri localUri = Uri.withAppendedPath(baseUri, "local");
	public static final Uri browseUri = Uri.withAppendedPath(baseUri, "browse");
	public static final Uri genreSearchUri = Uri.withAppendedPath(baseUri, "genre_search");
	public static final Uri countySearchUri = Uri.withAppendedPath(baseUri, "county_search");
	public static final Uri genresListUri = Uri.withAppendedPath(baseUri, "genres_list");
	public static final Uri countriesListUri = Uri.withAppendedPath(baseUri, "countries_list");
	public static final Uri statesListUri = Uri.withAppendedPath(baseUri, "states_list");
	public static final Uri countiesListUri = Uri.withAppendedPath(baseUri, "counties_list");

	/**
	 * With NO_MATCH as the root code, any path not added below matches as -1.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    static {
    	/*
         * Maps each path to its internal id.
         */
        uriMatcher.addURI("com.bravetro.dir.rr.provider.DirectoryProvider", "top_hits", 0);
        // The authority string must equal the one in baseUri, or URIs built from the constants
        // above will not match.
        uriMatcher.addURI("com.bravetro.dir.rr.provider.DirectoryProvider", "search", 1);
        uriMatcher.addURI("com.bravetro.dir.rr.provider.DirectoryProvider", "local", 4);
        uriMatcher.addURI("com.bravetro.dir.rr.provider.DirectoryProvider", "browse", 5);
        uriMatcher.addURI("com.bravetro.dir.rr.provider.DirectoryProvider", "genre_search", 8);
        uriMatcher.addURI("com.bravetro.dir.rr.provider.DirectoryProvider", "county_search", 9);
        uriMatcher.addURI("com.bravetro.dir.rr.provider.DirectoryProvider", "genres_list", 10);
        uriMatcher.addURI("com.bravetro.dir.rr.provider.DirectoryProvider", "countries_list", 11);
        uriMatcher.addURI("com.bravetro.dir.rr.provider.DirectoryProvider", "states_list", 12);
        uriMatcher.addURI("com.bravetro.dir.rr.provider.DirectoryProvider", "counties_list", 13);
    }
    
	/**
	 * Returns the path's code, or -1 for an unknown path or the bare base URI.
	 */
	public static int matchUri(final Uri uri) {
		return uriMatcher.match(uri);
	}
	
    /**
     * Returns the proper URI for an internal id.
     * 
     * @param id internal id
     * @return the URI, or null for an unknown id
     */
    public static Uri uriForCode(int id) {
    	Uri uri = null;
    	
    	switch (id) {
    	case 0:
    		uri = topHitsUri;
    		break;
    	case 1:
    		uri = searchUri;
    		break;
    	case 4:
    		uri = localUri;
    		break;
    	case 5:
    		uri = browseUri;
    		break;
    	case 8:
    		uri = genreSearchUri;
    		break;
    	case 9:
    		uri = countySearchUri;
    		break;
    	case 10:
    		uri = genresListUri;
    		break;
    	case 11:
    		uri = countriesListUri;
    		break;
    	case 12:
    		uri = statesListUri;
    		break;
    	case 13:
    		uri = countiesListUri;
    		break;
    	default:
    		break;
    	}
    	
    	return uri;
    }
    
    /**
     * Returns the table name for an internal id.
     * 
     * @param id internal id
     * @return the table name, or null if the id has no table
     */
    public static String tableForCode(int id) {
    	// Codes 5 and 10 have no table and return null even though feedKindForCode reports them as
    	// categories.
    	String tableName = null;
    	
    	switch (id) {
    	case 0:
    		tableName = "tableTopFeeds";
    		break;
    	case 1:
    		tableName = "tableSearchFeeds";
    		break;
    	case 4:
    		tableName = "tableLocalFeeds";
    		break;
    	// Genre and county feed queries share one table, so their results are stored in the same
    	// place.
    	case 8:
    	case 9:
    		tableName = "tableBrowseFeeds";
    		break;
    	case 11:
    		tableName = "tableCountries";
    		break;
    	case 12:
    		tableName = "tableStates";
    		break;
    	case 13:
    		tableName = "tableCounties";
    		break;
    	default:
    		break;
    	}
    	
    	return tableName;
    }
    
    /**
     * Returns integer identifier for a feed or category query.
     * 
     * @param id - internal id.
     * @return feed kind: 2 for feeds, 1 for categories, 0 otherwise
     */
    public static int feedKindForCode(int id) {
    	// Worked cases: code 9 gives 2 (feeds), code 12 gives 1 (categories), and -1 or an unused
    	// code such as 3 gives 0.
    	int feedKind = 0;
    	
    	switch (id) {
    	case 0:
    	case 1:
    	case 4:
    	case 8:
    	case 9:
    		feedKind = 2;
    		break;
    	case 5:
    	case 10:
    	case 11:
    	case 12:
    	case 13:
    		feedKind = 1;
    		break;
    	default:
    		break;
    	}
    	
    	return feedKind;
    }
}
