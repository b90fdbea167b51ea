package com.bravetro.dir.rr.database;

import java.util.ArrayList;

/**
 * Represents a playable audio stream in this directory.
 *
 */
public final class Feed {
	/**
	 * The unique ID associated with this feed.
	 */
	public int feed_id;
	
	/**
	 * The descriptive name of this feed
	 */
	public String feed_name;       
	
	/**
	 * The genre classification
	 */
	public String genre;       
	
	/**
	 * The bitrate of this feed
	 */
	public int bitrate;            
	
	/**
     * The number of listeners of this feed
     */
	public int listeners;           
	
	/**
	 *  An array of counties covered by this feed
	 */
	public ArrayList counties; 
	
	/**
	 * An array of locations covered by this feed
	 */
	public ArrayList locations;     
	
	/**
     * The stream source
     */
	public String source;
	
	/**
     * Any remaining descriptive text to be displayed in the Bottom list cell
     */
	public String bottomText;

}
