/*
 * Holds a name and id that insertCategory stores as title and itemId.
 */
package com.bravetro.dir.rr.database;

public final class Category {
	
    public String name;
    public int id;
}
